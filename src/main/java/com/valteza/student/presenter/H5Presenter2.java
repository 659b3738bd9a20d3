/*
 * Turns messages from an embedded H5 page into app actions, where each message is a URL whose host
 * names the action. handleH5Message reads that host, and for "onTitle" and "onOpenQuestion" it
 * stores the URL's "index" parameter in a field through parseIndex. "onReady" closes the progress
 * dialog. "onOpenQuestion" opens WebViewActivity with the view's wrong-book list, that index and
 * type 2.
 */
package com.valteza.student.presenter;

import android.os.Bundle;

import com.valteza.student.activity.WebViewActivity;
import com.valteza.student.api.ReservedModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.WrongBookSelectView;

import java.io.Serializable;
import java.util.Map;

public class H5Presenter2 extends BasePresenter {

    private WrongBookSelectView view;
    private ReservedModel model;
    /**
     * Question position taken from the last parsed URL; it stays 0 until a URL is parsed and keeps
     * its old value if parsing throws.
     */
    private int index = 0;

    public H5Presenter2(WrongBookSelectView view) {
        this.view = view;
        model =new ReservedModel();
    }

    /**
     * 解析 index 参数值
     * @throws Exception
     */
    private void parseIndex(String url) throws Exception {
        if(url != null){
            Map<String, String>  params = parseUrlParams(url);
            // A URL without an "index" parameter gives null here, and Integer.parseInt(null)
            // throws NumberFormatException, which handleH5Message catches and logs.
            String indexValue = (String) params.get("index");
            index = Integer.parseInt(indexValue);
        }else{
            // A null URL resets the position to the first question rather than keeping the
            // previous one.
            index = 0;
        }
    }

    /**
     * 处理接受到的H5消息
     * @param originUrl
     */
    public void handleH5Message(String originUrl){
        try{
            String result = extractHost(originUrl);
            // 拍照
            if(result != null && result.length() > 0 && !result.equals("takePhoto")){
                if(result.equals("onTitle")){
                    parseIndex(originUrl);
                }else if(result.equals("onIndexChange")){

                }else if(result.equals("buttonNextQuestion")){

                }else if(result.equals("onReady")){
                    view.getContext().dismissProgressDialog();
                }else if(result.equals("isEnd")){

                }else if(result.equals("deletePhoto")){

                }else if(result.equals("onTitle")){

                }else if(result.equals("onSubmit")){

                }else if(result.equals("onOpenQuestion")){
                    // The index must be parsed before the bundle is built, so the opened page
                    // starts at the question the H5 page asked for.
                    parseIndex(originUrl);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("WrongBookQuestionEntity", (Serializable)view.getWrongBookList2());
                    bundle.putInt("Index", index);
                    bundle.putInt("Type", 2);
                    view.getContext().openActivity(WebViewActivity.class, bundle);
                }
            }

            // Every message is logged, including "takePhoto" and unknown actions that match no
            // branch.
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + originUrl);
        }catch (Exception e){
            logException(getClass(), "error_1", e);
        }
    }

    @Override
    public void onResult(Object... objects) {

    }
}

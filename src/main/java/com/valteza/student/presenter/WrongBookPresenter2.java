/*
 * Runs a wrong-question book page. loadFirstPage clears the web page and requests page 1 under
 * code 1016, and later pages are requested under code 1017 when the page sends getMore. onResult
 * routes both codes to handleWrongBookResult, which replaces or appends the view's question list.
 * The loading flag lets only one next-page request start at a time, and onOpenQuestion callbacks
 * record the tapped index and open a web view with the whole list.
 */
package com.valteza.student.presenter;

import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valteza.student.R;
import com.valteza.student.activity.WebViewActivity;
import com.valteza.student.api.StudyRecordModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.WrongBookQuestionEntity;
import com.valteza.student.util.AppLogger;
import com.valteza.student.view.CheckHomeworkChildView;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * ****************************************************************************
 * Description:  错题本逻辑处理类
 *
 */

public class WrongBookPresenter2 extends BasePresenter {
    private CheckHomeworkChildView view;//错题本view
    private StudyRecordModel model;//错题本model

    /**
     * Set by onTitle and onOpenQuestion callbacks and passed as the start index when a question is
     * opened.
     */
    private int currentIndex = 0;//当前题的索引
    /**
     * Set when a next-page request starts; cleared by a successful 1017 response and by
     * loadFirstPage.
     */
    private boolean loading = false;//是否正在加载更多

    public WrongBookPresenter2(CheckHomeworkChildView view) {
        super();
        this.view = view;
        model = new StudyRecordModel();
    }

    public String getWrongBookData(int subjectId) {
        return model.getSubjectName4(subjectId);
    }

    //============JS交互相关方法==========

    public void handleH5Url(String url) {
        try {
            String host = extractHost(url);
            // Hosts other than onTitle, getMore and onOpenQuestion are accepted but do nothing.
            if (host != null && host.length() > 0) {
                if (host.equals("takePhoto")) {
                } else if (host.equals("onTitle")) {
                    parseIndex(url);//获取当前题的索引（例如第3题）
                } else if (host.equals("onIndexChange")) {
                } else if (host.equals("buttonNextQuestion")) {
                } else if (host.equals("onReady")) {
                } else if (host.equals("isEnd")) {
                } else if (host.equals("deletePhoto")) {
                } else if (host.equals("getMore")) {//当读到最后一页时尝试加载更多
                    if (!loading) {//不是正在加载更多才执行
                        loadNextPage();
                    }
                } else if (host.equals("onOpenQuestion")) {
                    // Read from this URL before the bundle is built, so the opened page starts at
                    // the tapped question.
                    parseIndex(url);
                    Bundle bundle = new Bundle();
                    // The cast needs the view's list to be Serializable, or it throws and is
                    // logged.
                    bundle.putSerializable("WrongBookQuestionEntity",
                            (Serializable) view.getWrongBookList3());//错题本所有题目
                    bundle.putInt("Index", currentIndex);//当前题的索引
                    bundle.putInt("Type", 2);//页面类型
                    view.getBaseActivity().openActivityWithBundle(WebViewActivity.class, bundle);
                }
            }
            AppLogger.getInstance().info2(getClass(), "[H5Result]" + url);
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }

    //===========请求接口相关方法===========

    @Override
    public void onResult(Object... params) {
        // Codes other than 1016 and 1017 are ignored.
        int model = (Integer) params[0];
        String strJson = (String) params[1];
        switch (model) {
            case 1016://请求错题本
            case 1017://加载更多错题
                handleWrongBookResult(strJson, model);//处理获取错题本结果
                break;

        }
    }

    private void handleWrongBookResult(String strJson, int model) {
        try {
            JSONObject resultJson = new JSONObject(strJson);
            if (checkFragmentResponseHeader(resultJson, view.getBaseActivity(), model)) {
                // Read with optInt, so missing fields become 0; they reach the view before the
                // list is updated.
                int pageS = resultJson.optInt("currentPageNumber");
                int pageN = resultJson.optInt("totalNumber");
                int totalPage = resultJson.optInt("totalPageNumber");
                view.updateScore(pageS, pageN, totalPage);
                switch (model) {
                    case 1016://解析错题本
                        view.setWrongBookList(JSON.parseArray(
                                resultJson.optJSONArray("wrongAnswerList").toString()
                                , WrongBookQuestionEntity.class));
                        break;

                    case 1017://解析更多错题
                        view.addWrongBooks(JSON.parseArray(
                                resultJson.optJSONArray("wrongAnswerList").toString()
                                , WrongBookQuestionEntity.class));
                        loading = false;
                        break;
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    private void loadNextPage() {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                loading = true;
                // Requests page pageN + 1 only while that does not exceed pageS; otherwise no
                // request is sent and a no-more-data message appears.
                int pageN = view.getPageSize();
                int pageS = view.getCurrentPage();
                int mode = view.getTotalCount();
                int subJectID;
                // Uses the selected subject when one is set, otherwise the subject of getClass5().
                if (view.getSubject() != null) {
                    subJectID = view.getSubject().getSubjectID();
                } else {
                    subJectID = view.getClass5().getSubjectID();
                }
                if (pageN + 1 <= pageS) {
                    model.requestWrongBookQuestions(subJectID, pageN + 1, mode, this, 1017);
                } else {
                    view.getBaseActivity().showSnackbar(view.getBaseActivity().getString(R.string.no_more_data));
                }
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * A null URL resets the index to 0; a URL without an index parameter throws, and the caller's
     * catch logs it.
     */
    private void parseIndex(String url) throws Exception {
        if (url != null) {
            Map<String, String> params = parseUrlParams(url);//获取所有url参数
            currentIndex = Integer.parseInt(params.get("index"));
        } else {
            currentIndex = 0;
        }
    }

    public void loadFirstPage() {
        try {
            loading = false;
            if (checkFragmentNetwork(view.getBaseActivity())) {
                int subJectID;
                if (view.getSubject() != null) {
                    subJectID = view.getSubject().getSubjectID();
                } else {
                    subJectID = view.getClass5().getSubjectID();
                }
                // Empties the page before the request so the 1016 response fills a blank list.
                view.showMessage("javascript:removeAllQuestions()");
                model.requestWrongBookQuestions(subJectID, 1, view.getTotalCount(), this, 1016);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }
}

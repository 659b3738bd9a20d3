/*
 * Requests a knowledge video list under action code 2010 and delivers the parsed VideosDataModel
 * to the VideoView on the UI thread. Favorites are added or removed by passing the current
 * student's ID and the knowledge ID to the model. loadRelatedVideos requests viewing progress
 * under code 1035.
 */
package com.valteza.student.presenter;

import com.alibaba.fastjson.JSON;
import com.valteza.student.api.KnowledgeVideoModel;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.datamodel.VideosDataModel;
import com.valteza.student.view.VideoView;

import org.json.JSONObject;

/**
 * 视频列表操控代理类
 */
public class VideoListPresenter extends BasePresenter {
    private VideoView view;
    private KnowledgeVideoModel model;
    private BaseFragmentActivity activity;

    public VideoListPresenter(VideoView view) {
        this.view = view;
        model = new KnowledgeVideoModel();
        activity = view.getBaseActivity();
    }

    @Override
    public void onResult(Object... result) {
        // Declared final so the Runnable below can read them.
        final int code = (Integer) result[0];
        final String str = (String) result[1];
        switch (code) {
            case 2010: //视频列表获取
                // With no activity the result is dropped, since runOnUiThread is the only path to
                // handleVideosResult.
                if (activity != null) {
                    // Parsing and the view update are posted to the UI thread, where Android
                    // requires view changes to run.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleVideosResult(str, code);
                        }
                    });
                }
                break;
        }
    }

    //处理视频列表获取结果
    private void handleVideosResult(String data, int code) {
        try {
            JSONObject object = new JSONObject(data);
            // The view is updated only when the header check passes. JSON errors are only logged,
            // and the view gets no call.
            if (checkFragmentResponseHeader(object, view.getBaseActivity(), code)) {
                VideosDataModel dataModel = JSON.parseObject(object.toString(), VideosDataModel.class);
                view.onVideoLoaded(dataModel);
            }
        } catch (Exception e) {
            logException(getClass(), "error_2", e);
        }
    }

    //请求视频列表
    public void loadVideos() {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                model.requestKnowledgeVideos(view, this, 2010);
            }
        } catch (Exception e) {
            logException(getClass(), "error_1", e);
        }
    }

    //***************************收藏知识点****************************/
    public void addFavorite(int knowledgeID) {
        try {
            // Failures such as a missing student are printed but not reported to the user.
            model.saveVideoKnowledge(view.getBaseActivity(), String.valueOf(view.getBaseActivity().app.getStudent().getStudentID()),
                    String.valueOf(knowledgeID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***************************取消收藏知识点************************/
    public void removeFavorite(int knowledgeID) {
        try {
            model.deleteVideoKnowledge(view.getBaseActivity(), String.valueOf(view.getBaseActivity().app.getStudent().getStudentID()),
                    String.valueOf(knowledgeID));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****************************获取视频观看进度********************/
    public void loadRelatedVideos() {
        try {
            if (checkFragmentNetwork(view.getBaseActivity())) {
                // Replies tagged 1035 get no handling in onResult, which only dispatches 2010.
                model.requestVideoProgress(view, this, 1035);
            }
        } catch (Exception e) {
            logException(getClass(), "error_3", e);
        }
    }


}

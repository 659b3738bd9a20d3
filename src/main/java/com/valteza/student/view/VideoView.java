/*
 * Declares a video screen that gives its video entity, a base activity and a
 * KnowledgeDetailsActivity, and receives a VideosDataModel through onVideoLoaded.
 */
package com.valteza.student.view;

import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.datamodel.VideosDataModel;
import com.valteza.student.entity.VideoEntity;

public interface VideoView {

    void onVideoLoaded(VideosDataModel model);

    BaseFragmentActivity getBaseActivity();

    KnowledgeDetailsActivity getDetailsActivity();

    VideoEntity getVideo();
}

/*
 * Plays a video for a knowledge point and lists related videos beneath the player. The first time
 * the fragment becomes visible, it asks VideoListPresenter to load the videos. The presenter's
 * onVideoLoaded callback fills the grouped list and picks a current video. Tapping a list item
 * goes through onVideoClick and playVideo, which restart the player with the new URL. The player
 * area is kept at a 16:9 height in normal mode, and fills the parent while the bottom list is
 * hidden in fullscreen.
 */
package com.valteza.student.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valteza.student.R;
import com.valteza.student.activity.KnowledgeDetailsActivity;
import com.valteza.student.adapter.VideoGroupAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.datamodel.VideosDataModel;
import com.valteza.student.diyview.UniversalMediaController;
import com.valteza.student.diyview.UniversalVideoView;
import com.valteza.student.entity.VideoEntity;
import com.valteza.student.presenter.VideoListPresenter;
import com.valteza.student.util.ScreenUtils;
import com.valteza.student.view.VideoView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LecturesFragment extends BaseFragment implements VideoView, View.OnClickListener,
        UniversalVideoView.VideoViewCallback, VideoGroupAdapter.OnVideoClickListener {
    /**
     * 视频播放相关
     */
    private View                        videoLayout;
    private UniversalVideoView          videoView;
    private UniversalMediaController    mediaController;
    private int                         videoHeight;
    private ViewGroup.LayoutParams      layoutParams;
    private int                         seekPosition;
    private static final String seekPositionKey = "SEEK_POSITION_KEY";
    private boolean                     fullscreen;
    private VideoListPresenter          presenter;
    private Map<String, List<VideoEntity>> introductionMap;
    private VideoGroupAdapter           listAdapter;
    private VideosDataModel             videosData;
    private ListView                    introductionList;
    private VideoEntity                 currentVideo;
    private View                        bottomLayout;
    /**
     * Guards onHiddenChanged so the video list is requested only on the first time the fragment is
     * shown, not on every later show.
     */
    private boolean                     firstShow = true;

    @Override
    protected void bindViews(View view) {
        videoLayout = findView(view, R.id.video_layout);
        bottomLayout = findView(view, R.id.bottom_layout);
        videoView = (UniversalVideoView)findView(view, R.id.videoView);
        mediaController = (UniversalMediaController)findView(view, R.id.media_controller);
        introductionList = (ListView)findView(view, R.id.introduction);
        // listAdapter is created in initData, so initData must already have run for the list to
        // receive a non-null adapter here.
        introductionList.setAdapter(listAdapter);
        videoView.disableOrientationDetect();
    }

    @Override
    public void setListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.knowledge_lecture_fragment_layout;
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initViews() {
        // When a clip ends, its path is reloaded without autoplay, which leaves the player reset
        // at the start. The player also leaves fullscreen if it was full.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if(currentVideo != null){
                    startPlayback(currentVideo.getVideoURL(), false);
                    if(mediaController.isFull()){
                        mediaController.getPlayerCotrol().setFullscreen(false);
                    }
                }

            }
        });
        // The resize is deferred until the view has been laid out, so the screen width used in the
        // calculation is available.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                adjustVideoHeight();
            }
        });
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        videoView.setMediaController(mediaController);
        videoView.setVideoViewCallback(this);
        introductionList.setSelector(new ColorDrawable(0));
        // These layout params are shared with adjustVideoHeight, whose posted runnable rewrites
        // their width and height.
        layoutParams = videoLayout.getLayoutParams();
    }

    @Override
    public void onVideoLoaded(VideosDataModel data) {
        videosData = data;
        // The map is cleared first so a reload does not keep groups from earlier data.
        // LinkedHashMap keeps knowledge videos ahead of recommended ones in the adapter.
        introductionMap.clear();
        if(videosData.getKnowledgeVideos() != null && videosData.getKnowledgeVideos().size() > 0){
            introductionMap.put(VideoGroupAdapter.knowledgeType, videosData.getKnowledgeVideos());
        }
        if(videosData.getRecommandVideos() != null && videosData.getRecommandVideos().size() > 0){
            introductionMap.put(VideoGroupAdapter.recommandType, videosData.getRecommandVideos());
        }
        listAdapter.refresh();
        // The first entry of getVideo() wins. The first recommended video is used only when that
        // list is null or empty.
        if(videosData.getVideo() != null && videosData.getVideo().size() > 0){
            currentVideo = (VideoEntity) videosData.getVideo().get(0);
        }else if(videosData.getRecommandVideos() != null && videosData.getRecommandVideos().size() > 0){
            currentVideo = (VideoEntity) videosData.getRecommandVideos().get(0);
        }

        // The clip is loaded without autoplay and then started through the media controller. With
        // no video, the controller shows its no-video state and rotation detection stays off.
        if(currentVideo != null){
            startPlayback(currentVideo.getVideoURL(), false);
            mediaController.getPlayerCotrol().start();
            mediaController.setTitle(currentVideo.getVideoName());
        }else{
            mediaController.setNoVideo(true);
            videoView.disableOrientationDetect();
            getBaseActivity().showSnackbar("该知识点没有相关视频资源");
        }

    }

    @Override
    protected void initData() {
        introductionMap = new LinkedHashMap<>();
        presenter = new VideoListPresenter(this);
        listAdapter = new VideoGroupAdapter(getActivity(), introductionMap, this);
    }

    /**
     * Clears the no-video state, re-applies the 16:9 sizing, and sets the path. Playback starts
     * here only when isPlay is true.
     */
    private void startPlayback(String url, boolean isPlay) {
        mediaController.setNoVideo(false);
        adjustVideoHeight();
        videoView.setVideoPath(url);
        videoView.requestFocus();
        if(isPlay)
        videoView.start();
    }

    private void adjustVideoHeight() {
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Height is 9/16 of the screen width, which gives a 16:9 box. For example, a width
                // of 1080 gives 607.5, which the cast truncates to 607.
                videoHeight = (int)(ScreenUtils.getScreenWidth(getActivity())* 0.5625f);
                layoutParams.height = videoHeight;
                videoLayout.setLayoutParams(layoutParams);
                videoView.requestFocus();
            }
        });

    }

    public void disableOrientation(){
        videoView.disableOrientationDetect();
    }

    @Override
    public BaseFragmentActivity getVideoHostActivity() {
        return (BaseFragmentActivity)getContext();
    }

    /**
     * Rotation-driven fullscreen is turned on only when the current video has a non-empty URL;
     * otherwise detection is disabled.
     */
    public void enableVideoIfAvailable(){
        if(currentVideo != null && !TextUtils.isEmpty(currentVideo.getVideoURL())){
            videoView.myEnable();
        }else{
            videoView.disableOrientationDetect();
        }


    }

    @Override
    public void onClick(View view) {

    }

    public void pauseVideo(){
        videoView.pause();
    }


    @Override
    public void onFullscreenChanged(boolean isFullscreen) {
        // Fullscreen changes are ignored unless a current video with a non-null cover URL exists,
        // so the fullscreen field and the layout stay untouched otherwise.
        if(currentVideo != null && currentVideo.getCoverURL() != null){
            fullscreen = isFullscreen;
            if(fullscreen){
                ViewGroup.LayoutParams layoutParams =
                videoLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayout.setLayoutParams(layoutParams);
                bottomLayout.setVisibility(View.GONE);
            }else{
                // Leaving fullscreen restores the 16:9 height through the same posted runnable
                // used at startup, and shows the list again.
                adjustVideoHeight();
                bottomLayout.setVisibility(View.VISIBLE);
            }
            if(getActivity() != null){
                ((KnowledgeDetailsActivity)getActivity()).showFullScreen(isFullscreen);
            }

        }
    }

    @Override
    public KnowledgeDetailsActivity getDetailsActivity() {
        return (KnowledgeDetailsActivity)getActivity();
    }

    @Override
    public void onStartPlayback(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onPlaybackPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onPlaybackStopped(MediaPlayer mediaPlayer) {

    }

    @Override
    public VideoEntity getVideo() {
        return currentVideo;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && firstShow){
            firstShow = false;
            presenter.loadVideos();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(videoView != null && videoView.isPlaying()){
            // The position is saved only when the video was actually playing at the time of the
            // pause.
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast and the chained getters can throw if the host or its knowledge entity is not
        // available. Any such exception is printed and swallowed, so resume continues.
        try{
            KnowledgeDetailsActivity detailsActivity = getDetailsActivity();
            presenter.removeFavorite(detailsActivity.getKnowledgeEntity().getKnowledgeID());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            seekPosition = savedInstanceState.getInt(seekPositionKey);
        }
    }

    @Override
    public void onVideoClick(String type, int index) {
        // The type selects a group key in introductionMap, and the index is a position within that
        // group's list. Unknown types are ignored.
        if(introductionMap.containsKey(type)){
            playVideo(introductionMap.get(type).get(index));
            presenter.loadRelatedVideos();
        }
    }

    private void playVideo(VideoEntity video){
        try{
            KnowledgeDetailsActivity detailsActivity = getDetailsActivity();
            // The favorite call is made before the URL check, so it runs even for a video that
            // will not be played.
            presenter.addFavorite(detailsActivity.getKnowledgeEntity().getKnowledgeID());
        }catch (Exception e){
            e.printStackTrace();
        }
        // Videos with an empty URL are skipped, leaving the current video and the player
        // unchanged. Otherwise the old playback is released before the new path autoplays.
        if(!TextUtils.isEmpty(video.getVideoURL())){
            currentVideo = video;
            videoView.releasePlay();
            startPlayback(currentVideo.getVideoURL(), true);
            mediaController.setTitle(video.getVideoName());
        }
    }
}

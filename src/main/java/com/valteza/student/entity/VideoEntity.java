/*
 * A serializable description of one explanation video: its id, name, playback URL and cover image
 * URL.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 讲解视频。
 */
public class VideoEntity implements Serializable {

    /**
     * A fixed serialization id; keep it unchanged while the field layout stays compatible, or
     * serialized copies will no longer load.
     */
    private static final long serialVersionUID = -2721738068617771220L;
    private int videoID;
    private String videoName;
    private String videoURL;
    private String coverURL;

    public String getCoverURL() {
        return coverURL;
    }

    public int getVideoID() {
        return videoID;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setCoverURL(String coverURL) {
        this.coverURL = coverURL;
    }

    public void setVideoID(int videoID) {
        this.videoID = videoID;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }
}

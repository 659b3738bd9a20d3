/*
 * A serializable holder for three separate lists of VideoEntity, one per field. Each list is
 * stored and returned by reference with no null checks, so an unset list reads as null rather than
 * empty.
 */
package com.valteza.student.datamodel;

import com.valteza.student.entity.VideoEntity;

import java.io.Serializable;
import java.util.List;

public class VideosDataModel implements Serializable {

    private static final long serialVersionUID = 7204617643098738634L;

    private List<VideoEntity> knowledgeVideos;

    private List<VideoEntity> recommandVideos;

    /**
     * This field holds a whole list of entities, the same as its two siblings.
     */
    private List<VideoEntity> video;

    public List<VideoEntity> getKnowledgeVideos() {
        return knowledgeVideos;
    }

    public List<VideoEntity> getRecommandVideos() {
        return recommandVideos;
    }

    public List<VideoEntity> getVideo() {
        return video;
    }

    public void setKnowledgeVideos(List<VideoEntity> knowledgeVideos) {
        this.knowledgeVideos = knowledgeVideos;
    }

    public void setRecommandVideos(List<VideoEntity> recommandVideos) {
        this.recommandVideos = recommandVideos;
    }

    public void setVideo(List<VideoEntity> video) {
        this.video = video;
    }
}

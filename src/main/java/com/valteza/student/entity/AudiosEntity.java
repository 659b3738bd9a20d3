/*
 * Serializable holder for the src string of one audio explanation, kept in the audio list of an
 * answer detail.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 语音讲解。
 */
public class AudiosEntity implements Serializable {

    private static final long serialVersionUID = -2006886337854699284L;
    private String src;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}

/*
 * Serializable bean holding the address of one original exam-paper image, read and written through
 * its single getter and setter.
 */
package com.valteza.student.entity;

import java.io.Serializable;

/**
 * 试卷原图。
 */
public class OriginImageInfo implements Serializable {

    private static final long serialVersionUID = -5427746475857068764L;
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

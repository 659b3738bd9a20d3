/*
 * One photo-upload option. Only selected has a setter, so the text and description keep their
 * default null unless assigned outside these methods.
 */
package com.valteza.student.entity;

/**
 * 拍照上传方式的一个选项。
 */
public class PhotoUpdateSelection {

    private String slectionText;
    private String selectionDec;
    private boolean selected;

    public String getSelectionDec() {
        return selectionDec;
    }

    public String getSlectionText() {
        return slectionText;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

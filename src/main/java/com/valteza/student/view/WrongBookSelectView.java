package com.valteza.student.view;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.WrongBookQuestionEntity;

import java.util.List;

/**
 * The wrong-book selection page, shown in an H5 page.
 */
public interface WrongBookSelectView {

    BaseActivity getContext();

    /**
     * The questions offered for selection on this page.
     */
    List<WrongBookQuestionEntity> getWrongBookList2();

    /**
     * Loads a url or runs a "javascript:..." call in the page.
     */
    void showMessage(String url);
}

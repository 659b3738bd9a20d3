package com.valteza.student.view;

import android.view.View;
import android.widget.LinearLayout;

import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.ClassEntity;

/**
 * The knowledge statistics page of one class, drawn by an H5 chart.
 */
public interface ClassInfoView {

    BaseActivity getContext();

    /**
     * The one class whose statistics the chart draws.
     */
    ClassEntity getClass2();

    /**
     * Runs a url or "javascript:..." call in the chart page.
     */
    void showMessage(String url);

    LinearLayout getLayout();

    /**
     * The view the popup is anchored to.
     */
    View getView();
}

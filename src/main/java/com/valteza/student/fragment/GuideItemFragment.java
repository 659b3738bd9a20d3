/*
 * Shows one page of the guide sequence. setGuideIndex picks a background drawable for indices 0 to
 * 3, and afterViewCreated applies it to the icon, so the index has to be set before the view is
 * created.
 */
package com.valteza.student.fragment;

import android.view.View;

import com.valteza.student.R;
import com.valteza.student.base.BaseFragment;

/**
 * 引导页面
 */
public class GuideItemFragment extends BaseFragment {
    private View guideIcon;
    private View startButton;
    private int backgroundRes;


    @Override
    protected int getLayoutId() {
        return R.layout.guide_item_layout;
    }

    @Override
    protected void bindViews(View rootView) {
        guideIcon = findView(rootView, R.id.guide_item_ico);
        startButton = findView(rootView, R.id.start_use_btn);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void setListeners() {

    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        guideIcon.setBackgroundResource(backgroundRes);
    }

    public void setStartButtonVisibility(int visibility) {
        // Does nothing until bindViews has run, because startButton is null before that.
        if (startButton != null) {
            startButton.setVisibility(visibility);
        }
    }

    public void setGuideIndex(int index) {
        // An index outside 0..3 leaves backgroundRes at its earlier value, which is 0 if it was
        // never set.
        switch (index) {
            case 0:
                backgroundRes = R.drawable.guide_item_2;
                break;
            case 1:
                backgroundRes = R.drawable.guide_item_3;
                break;
            case 2:
                backgroundRes = R.drawable.guide_item_4;
                break;
            case 3:
                backgroundRes = R.drawable.guide_item_1;
                break;
        }
    }
}

/*
 * Shows a guide overlay image driven by GuideOverlayPresenter through the ImageTextView interface.
 * The activity gives the presenter itself, the guide ImageView, the bottom view and the fromPage
 * string read from the launching bundle, and forwards each click to it. It finishes at once when
 * no fromPage was passed. It swallows the back key, so the guide cannot be dismissed that way.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.presenter.GuideOverlayPresenter;
import com.valteza.student.view.ImageTextView;

public class ShowGuideActivity extends BaseActivity implements ImageTextView,View.OnClickListener {

    private ImageView guideImage;
    private String pageFrom;
    private View bottomView;
    private GuideOverlayPresenter guidePresenter;

    @Override
    protected void initData2() {
        // A custom transition is applied as the guide opens.
        overridePendingTransition(R.anim.fade_out,R.anim.fade_in);
        Bundle bundle=getIntent().getBundleExtra("data");
        if(bundle!=null){
            // Becomes the value returned by getTextValue to the presenter.
            pageFrom=bundle.getString("fromPage");
        }
    }

    @Override
    protected void loadData3() {
        bottomView=findView(R.id.bottom_view);
        guideImage= (ImageView) findView(R.id.guide_page_img);
    }

    @Override
    protected void initViews() {
        // The presenter gets this activity as its ImageTextView, so it reaches the views through
        // the getters below.
        guidePresenter=new GuideOverlayPresenter(this);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        guidePresenter.showGuideImage();
    }

    @Override
    public void onViewsReady() {
        // With no source page (null or empty) there is nothing to guide, so the screen closes.
        if(TextUtils.isEmpty(pageFrom)){
            this.finish();
        }
    }

    @Override
    protected View getSnackbarView() {
        return guideImage;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_guide_layout;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public ImageView getImageView() {
        return guideImage;
    }

    @Override
    public View getContentView() {
        return bottomView;
    }

    @Override
    public void onClick(View view) {
        // All clicks are delegated; the presenter decides what to do by view.
        guidePresenter.onClick(view);
    }

    @Override
    public String getTextValue() {
        return pageFrom;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to the superclass, so the default back handling does not close the
        // guide.
        if(keyCode== KeyEvent.KEYCODE_BACK) return false;
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Builds the settings screen: a title, a visible back button, and a click handler on the
 * environment-switch text that forwards clicks to SettingsPresenter.handleClick. afterInit also
 * asks the presenter for the mode selector. The presenter reaches the upload-mode view and the
 * right-hand text through getCoverView and getNameText, both found in loadData3.
 */
package com.valteza.student.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.presenter.SettingsPresenter;
import com.valteza.student.view.CoverNameView;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CoverNameView {
    private TextView titleView;
    private RelativeLayout backButton;
    private SettingsPresenter presenter;
    private TextView rightTextView;
    private View uploadModeView;
    private TextView changeEnvirView;
    @Override
    protected void initViews() {
        // Created first because afterInit and onClick both depend on it.
        presenter=new SettingsPresenter(this);
    }

    @Override
    protected void initData2() {

    }

    @Override
    protected void loadData3() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        rightTextView=(TextView)findView(R.id.right_tv);
        uploadModeView=findView(R.id.upload_mode);
        changeEnvirView=(TextView)findView(R.id.change_envir);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        backButton.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.setting_tv));
        // The listener is attached in afterInit, after loadData3 has found the view.
        changeEnvirView.setOnClickListener(this);
        // Runs after the views are found, because the presenter reads them through the getters
        // below.
        presenter.showModeSelector();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_activity_layout;
    }

    @Override
    public void onViewsReady() {

    }

    @Override
    public View getCoverView() {
        return uploadModeView;
    }

    @Override
    public void onClick(View v) {
        presenter.handleClick(v);

    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }

    /**
     * Hands the right-hand text view to the presenter.
     */
    @Override
    public TextView getNameText() {
        return rightTextView;
    }
}

/*
 * Runs the class management screen, and ClassManagerPresenter holds its behaviour. The activity
 * binds its widgets and hands them to the presenter through the ClassManagerView getters. It
 * forwards clicks, back presses and new intents to the presenter. The presenter is built in
 * initViews, and the later hooks all use it: afterInit sets the title, asks the presenter to set
 * up the list and may open a guide page, while onViewsReady triggers loading the classes.
 */
package com.valteza.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.presenter.ClassManagerPresenter;
import com.valteza.student.view.ClassManagerView;

public class NewClassManagerActivity extends BaseActivity implements ClassManagerView ,View.OnClickListener {

    private RelativeLayout backLayout;

    private TextView topTextView, emptyTextView, titleTextView;
    private View emptyListView, bottomLineView;
    private ImageView emptyIconView;
    private PullToRefreshListView classListView;
    private ClassManagerPresenter presenter;
    /**
     * Caller tag taken from the launching intent's "data" bundle; it stays null when no bundle was
     * passed, and then no guide page is opened.
     */
    private String fromPage;

    @Override
    public void onViewsReady() {
        presenter.loadClasses();
    }

    @Override
    public NewClassManagerActivity getContext() {
        return this;
    }

    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            fromPage = bundle.getString("fromPage");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_class_manager_layout;
    }

    @Override
    protected View getSnackbarView() {
        return titleTextView;
    }

    @Override
    protected void initViews() {
        // Every other hook here, including afterInit, onViewsReady, onClick, onKeyDown and
        // onNewIntent, dereferences presenter, so it must be assigned before any of them runs.
        presenter = new ClassManagerPresenter(this);
    }

    @Override
    protected void loadData3() {
        titleTextView = (TextView) findView(R.id.common_title_tv);
        backLayout = (RelativeLayout) findView(R.id.common_back_btn);
        topTextView = (TextView) findView(R.id.top_tv);
        emptyIconView = (ImageView) findView(R.id.empty_ico);
        emptyTextView = (TextView) findView(R.id.empty_tv);
        classListView=(PullToRefreshListView)findView(R.id.class_list);
        emptyListView = findView(R.id.empty_list_view);
        bottomLineView = findView(R.id.bottom_line_view);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        titleTextView.setText("班级管理");
        backLayout.setVisibility(View.VISIBLE);
        presenter.setupList();
        // The null check comes first because fromPage is null whenever the intent carried no
        // bundle; the guide page then receives its own "fromPage" value in a new bundle.
        if (fromPage != null && fromPage.equals("MainActivity")) {
            Bundle bundle = new Bundle();
            bundle.putString("fromPage", "my_class_guide_key");
            openActivity(ShowGuideActivity.class, bundle);
        }
    }


    @Override
    public void onClick(View v) {
        presenter.handleClick(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The presenter is notified first, but the key still goes on to super, so the default
            // back handling runs too.
            presenter.exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The presenter reads the new intent before the base class handles it.
        presenter.handleQueryIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void setListeners() {

    }

    /**
     * The getter names follow ClassManagerView, not the fields: the count text is the empty-state
     * text, the header view is the empty-list container, and getView returns the bottom line view.
     */
    @Override
    public TextView getCountText() {
        return emptyTextView;
    }

    @Override
    public TextView getTitleText() {
        return topTextView;
    }

    @Override
    public View getHeaderView() {
        return emptyListView;
    }

    @Override
    public View getView() {
        return bottomLineView;
    }

    @Override
    public PullToRefreshListView getListView() {
        return classListView;
    }

    @Override
    public ImageView getImageView() {
        return emptyIconView;
    }
}

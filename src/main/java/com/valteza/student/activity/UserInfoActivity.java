/*
 * Student profile screen that acts as the ListRefreshView for UserInfoPresenter. It finds the
 * header views and the pull-to-refresh list, shows the title and back button, then hands list
 * setup, clicks and the back key to the presenter. The presenter reaches this screen through
 * getContext, getRootView and getListView, so loadData3 must find those views before afterInit
 * calls setupListView.
 */
package com.valteza.student.activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.presenter.UserInfoPresenter;
import com.valteza.student.view.ListRefreshView;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
        ListRefreshView {
    private RelativeLayout backButton;

    private UserInfoPresenter presenter;
    private TextView titleView;

    private PullToRefreshListView listView;
    private View lineView;

    @Override
    protected int getLayoutId() {
        return R.layout.user_info_layout;
    }


    @Override
    public void onViewsReady() {

    }

    @Override
    protected void initViews() {
        presenter = new UserInfoPresenter(this);
    }

    @Override
    protected void loadData3() {
        titleView=(TextView) this.findView(R.id.common_title_tv);
        backButton=(RelativeLayout) this.findView(R.id.common_back_btn);
        listView=(PullToRefreshListView)this.findView(R.id.info_list);
        lineView=this.findView(R.id.line_view);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // Fixed title literal; the back button is made visible here before the presenter sets up
        // the list.
        titleView.setText("学生档案");
        backButton.setVisibility(View.VISIBLE);
        presenter.setupListView();
    }


    @Override
    protected View getSnackbarView() {
        return titleView;
    }

    @Override
    protected void initData2() {

    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    /**
     * The root view handed to the presenter is the divider line view, not the layout root.
     */
    @Override
    public View getRootView(){
        return lineView;
    }

    @Override
    public PullToRefreshListView getListView() {
        return listView;
    }


    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter is told about the back key first, but the event still goes to super, so
        // default back handling also runs.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            presenter.handleBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}

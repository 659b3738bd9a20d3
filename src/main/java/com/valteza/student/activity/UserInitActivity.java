/*
 * Class setup screen that serves as the ToolbarView for UserInitPresenter. It finds its views in
 * loadData3, shows the title and back button, and forwards clicks, the back key and new Intents to
 * the presenter. The ToolbarView getters map role names onto fields with other names: title to the
 * user name view, left and right text to the class views, content to the school view, footer to
 * the bottom line, and count to the description. Layout changes must keep this mapping intact.
 */
package com.valteza.student.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.presenter.UserInitPresenter;
import com.valteza.student.view.ToolbarView;

public class UserInitActivity extends BaseActivity implements ToolbarView, View.OnClickListener {
    private RelativeLayout backButton;

    private UserInitPresenter presenter;
    private TextView titleView;
    private View otherButton;
    private Button okButton;
    private TextView userNameView;
    private TextView showClassView, classCodeView;
    private View bottomLine, schoolRightView;
    private TextView desView;

    @Override
    protected int getLayoutId() {
        return R.layout.user_init_layout;
    }


    @Override
    public void onViewsReady() {

    }

    @Override
    protected void initViews() {
        presenter = new UserInitPresenter(this);
    }

    @Override
    protected void loadData3() {
        titleView = (TextView) this.findView(R.id.common_title_tv);
        otherButton = this.findView(R.id.common_other_btn);
        okButton = (Button) this.findView(R.id.ok_btn);
        userNameView = (TextView) this.findView(R.id.user_name_tv);
        showClassView = (TextView) this.findView(R.id.show_class_tv);
        classCodeView = (TextView) this.findView(R.id.class_code_tv);
        bottomLine = this.findView(R.id.bottom_line);
        schoolRightView = this.findView(R.id.school_right_view);
        desView = (TextView) this.findView(R.id.des_tv);

        backButton = (RelativeLayout) this.findView(R.id.common_back_btn);
    }

    @Override
    protected void setListeners() {
        // Only the back button is registered in this method.
        backButton.setOnClickListener(this);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        titleView.setText(getString(R.string.user_init_tv));
        // INVISIBLE keeps the right-hand button's space in the toolbar, unlike GONE.
        otherButton.setVisibility(View.INVISIBLE);

        backButton.setVisibility(View.VISIBLE);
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


    @Override
    public void onClick(View view) {
        presenter.onViewClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back key handling belongs wholly to the presenter: its return value is what the
            // system sees, and super is skipped for this key.
            return presenter.handleBackPress();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The presenter reads the new Intent directly. getIntent() would still return the old one,
        // because setIntent is not called.
        presenter.handleQueryClassResult(intent);
        super.onNewIntent(intent);
    }


    /**
     * Each getter returns the view the presenter uses for that role, not a view with a matching
     * name.
     */
    @Override
    public TextView getTitleView() {
        return userNameView;
    }

    @Override
    public TextView getLeftText() {
        return showClassView;
    }

    @Override
    public TextView getRightText() {
        return classCodeView;
    }

    @Override
    public View getContentView() {
        return schoolRightView;
    }

    @Override
    public Button getSubmitButton() {
        return okButton;
    }

    @Override
    public View getFooterView() {
        return bottomLine;
    }

    @Override
    public TextView getCountText() {
        return desView;
    }
}

/*
 * Runs the change-password screen, with a phone field filled from the logged-in user, a
 * verification-code field, a new-password field and a get-code button, while ChangePwdPresenter
 * does the work. The presenter reads these widgets through the ChangePwdView getters and gets
 * clicks forwarded from onClick. loadData3 has to bind the views before setListeners and afterInit
 * use them.
 */
package com.valteza.student.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.ClearButtonWatcher;
import com.valteza.student.presenter.ChangePwdPresenter;
import com.valteza.student.view.ChangePwdView;

public class ChangePwdActivity extends BaseActivity implements View.OnClickListener, ChangePwdView {

    private TextView titleView;
    private RelativeLayout backButton;
    private ChangePwdPresenter presenter;
    private EditText phoneEdit, codeEdit, newPwdEdit;
    private TextView getCodeButton;
    private ImageView pwdClearIcon, codeClearIcon, phoneClearIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.change_pwd_layout;
    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }

    @Override
    protected void initViews() {
        presenter = new ChangePwdPresenter(this);
    }

    @Override
    protected void setListeners() {
        // ClearButtonWatcher gets the clear icon next to each field; only the new-password and
        // code fields are wired here.
        newPwdEdit.addTextChangedListener(new ClearButtonWatcher(pwdClearIcon));
        codeEdit.addTextChangedListener(new ClearButtonWatcher(codeClearIcon));

    }

    @Override
    protected void initData2() {

    }

    @Override
    protected void loadData3() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        phoneEdit = (EditText) findView(R.id.phone_edit);
        codeEdit = (EditText) findView(R.id.code_edit);
        newPwdEdit = (EditText) findView(R.id.new_pwd_edit);
        getCodeButton = (TextView) findView(R.id.get_code_btn);
        pwdClearIcon = (ImageView) findView(R.id.pwd_clear_btn);
        codeClearIcon = (ImageView) findView(R.id.code_clear_btn);
        phoneClearIcon = (ImageView) findView(R.id.phone_clear_btn);

    }

    @Override
    protected void afterInit() {
        super.afterInit();
        titleView.setText("修改密码");
        backButton.setVisibility(View.VISIBLE);
        // The phone field is filled from the stored user info before presenter.release() runs.
        phoneEdit.setText(app.getUserInfo().getMobile());
        presenter.release();
    }

    @Override
    public void onViewsReady() {

    }


    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Override
    public ChangePwdActivity getContext() {
        return this;
    }


    /**
     * The getters use ChangePwdView's names for this screen's widgets: getOldPassword returns the
     * phone field, getNewPassword the code field, getConfirmPassword the new-password field and
     * getSubmitText the get-code button.
     */
    @Override
    public EditText getOldPassword() {
        return phoneEdit;
    }

    @Override
    public EditText getNewPassword() {
        return codeEdit;
    }

    @Override
    public EditText getConfirmPassword() {
        return newPwdEdit;
    }

    @Override
    public TextView getSubmitText() {
        return getCodeButton;
    }


}

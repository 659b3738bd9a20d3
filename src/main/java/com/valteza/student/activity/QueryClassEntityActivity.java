/*
 * Lets the user type a class code and look it up. Every text change clears the shown school name
 * and the presenter's class entity. When the text reaches exactly six characters,
 * ClassInfoPresenter requests the class and the keyboard is hidden. The result appears in the view
 * returned by getHeaderText. The OK button sends the found entity back to the page named by the
 * bundle's "FromPage", with the QUERY_CLASS_FOR_CODE action. A code from the bundle can prefill
 * the field, and focus is handed to the presenter 150 ms after setup.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.presenter.ClassInfoPresenter;
import com.valteza.student.view.HeaderTextView;

/**
 * 功能描述：查询班级
 */

public class QueryClassEntityActivity extends BaseActivity implements TextWatcher, HeaderTextView, View.OnClickListener {
    private TextView titleView,scNameView,teacherNameView;

    private EditText searchEdit;
    private ImageView clearButton;

    private ClassInfoPresenter presenter;

    /**
     * Lookups are triggered only when the text length equals this value exactly.
     */
    private int maxCodeLength = 6;

    /**
     * Posted from afterInit so that the presenter focuses the field once the layout has had 150 ms
     * to settle.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            presenter.focusEditText(searchEdit);
        }
    };

    /**
     * Both stay empty when no "data" bundle arrives.
     */
    private String fromPage="";
    private String initialCode="";

    @Override
    protected void initViews() {
        presenter = new ClassInfoPresenter(this);
    }

    @Override
    protected void loadData3() {
        titleView = (TextView) findView(R.id.title_tv);
        searchEdit = (EditText) findView(R.id.common_edit);
        scNameView=(TextView)findView(R.id.sc_name_tv);
        teacherNameView=(TextView)findView(R.id.teacher_name_tv);
        clearButton=(ImageView)findView(R.id.clear_code_btn);
        // The watcher is attached before afterInit's setText, so a prefilled code goes through
        // onTextChanged like typed text.
        searchEdit.addTextChangedListener(this);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        titleView.setText("请输入班级号");
        // For example, initialCode "123456" makes setText fire onTextChanged with length 6, which
        // starts the lookup at once. The cursor is then moved to the end.
        if(!TextUtils.isEmpty(initialCode)){
            searchEdit.setText(initialCode);
            searchEdit.setSelection(initialCode.length());
        }
        searchEdit.postDelayed(searchRunnable, 150);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.check_class_code_view;
    }

    @Override
    public void onViewsReady() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_close_btn:
            case R.id.common_cancel:
                presenter.hideKeyboard(this);
                finish();
                break;
            case R.id.common_ok:
                presenter.hideKeyboard(this);

                // The entity is cleared on every text change, so it is non-null only if the
                // presenter set it after the last edit. Otherwise OK just closes the screen.
                if(null!=presenter.getClassEntity()){
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("ClassEntity",presenter.getClassEntity());
                    // Only these two caller names send the entity back. Any other FromPage value
                    // opens nothing and leaves this screen open.
                    if(fromPage.equals("UserInitActivity")){
                        openActivityWithBundleAndAction(UserInitActivity.class,bundle,"com.valteza.student.QUERY_CLASS_FOR_CODE");
                    }else if(fromPage.equals("NewClassManagerActivity")){
                        openActivityWithBundleAndAction(NewClassManagerActivity.class,bundle,"com.valteza.student.QUERY_CLASS_FOR_CODE");
                    }


                }else {
                    finish();
                }
                break;
            case R.id.clear_code_btn:
                // Emptying the text fires onTextChanged with length 0, which hides this button.
                searchEdit.setText("");
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Clearing first means the OK button can never send a class that belongs to an older code.
        scNameView.setText("");
        presenter.setClassEntity(null);

        if(charSequence.length()>0){
            clearButton.setVisibility(View.VISIBLE);

            // For example, "12345" only shows the clear button, while "123456" triggers the
            // request and hides the keyboard.
            if(charSequence.length()==maxCodeLength){
                presenter.requestClassInfo(charSequence.toString());
                presenter.hideKeyboard(this);
            }

        }else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData2() {
        Bundle bundle=getIntent().getBundleExtra("data");
        if(null != bundle){
            fromPage=bundle.getString("FromPage");
            initialCode=bundle.getString("code");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public TextView getHeaderText() {
        return scNameView;
    }
}

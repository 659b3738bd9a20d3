/*
 * Product introduction menu. It shows a header with a back button, and each topic button opens
 * ShowSoftwareDesActivity with a "Type" extra taken from that class's constants. onClick maps each
 * button id to one type, and ShowSoftwareDesActivity uses that type to choose the title and help
 * pages.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;

public class SoftwareDescribeActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleText;
    /**
     * A new Bundle is made on each click, so one launch's extras are never reused for the next.
     */
    private Bundle bundle;
    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;

    @Override
    protected void loadData3() {
        titleText= (TextView) findView(R.id.common_title_tv);
        backBtn= (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn= (RelativeLayout) findView(R.id.common_other_btn);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // INVISIBLE hides the right-hand header button but keeps its space, so the title stays
        // centred between the slots.
        otherBtn.setVisibility(View.INVISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        titleText.setText("产品介绍");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.software_describe_layout;
    }

    @Override
    protected void initData2() {

    }

    @Override
    protected View getSnackbarView() {
        return titleText;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_back_btn:
                this.finish();
                break;
            case R.id.doing_homework_btn:
                bundle=new Bundle();
                // The type chosen here decides which title and drawables
                // ShowSoftwareDesActivity.afterInit loads.
                bundle.putInt("Type",ShowSoftwareDesActivity.TYPE_DOING_HOMEWORK);
                openActivity(ShowSoftwareDesActivity.class,bundle);
                break;
            case R.id.check_homework_btn:
                bundle=new Bundle();
                bundle.putInt("Type",ShowSoftwareDesActivity.TYPE_CHECK_HOMEWORK);
                openActivity(ShowSoftwareDesActivity.class,bundle);
                break;
            case R.id.count_text_btn:
                bundle=new Bundle();
                bundle.putInt("Type",ShowSoftwareDesActivity.TYPE_COUNT_TEXT);
                openActivity(ShowSoftwareDesActivity.class,bundle);
                break;
            case R.id.chart_text_btn:
                bundle=new Bundle();
                bundle.putInt("Type",ShowSoftwareDesActivity.TYPE_CHART_TEXT);
                openActivity(ShowSoftwareDesActivity.class,bundle);
                break;
            case R.id.me_text_btn:
                bundle=new Bundle();
                bundle.putInt("Type",ShowSoftwareDesActivity.TYPE_ME_TEXT);
                openActivity(ShowSoftwareDesActivity.class,bundle);
                break;
            case R.id.user_info_change:
                bundle=new Bundle();
                // The user-info button maps to TYPE_USER_INFO_CHANGE, the six-page set.
                bundle.putInt("Type",ShowSoftwareDesActivity.TYPE_USER_INFO_CHANGE);
                openActivity(ShowSoftwareDesActivity.class,bundle);
                break;
        }
    }

    @Override
    public void onViewsReady() {

    }
}

/*
 * Shows a helper screen with a back button and two entries. Each entry opens
 * ShowSoftwareDesActivity with a different integer under "Type", 6 or 7, and the back button
 * finishes the activity.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;

public class HelperActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleText;
	private RelativeLayout backButton;
    private RelativeLayout otherButton;
    private Bundle extras;
	
	@Override
	public void onViewsReady() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_back_btn:
			finish();
			break;
		case R.id.doing_helper_btn:
			// A new Bundle is built on each click, so a Type from an earlier click is never
			// carried over.
			extras = new Bundle();
			extras.putInt("Type", 6);
			openActivity(ShowSoftwareDesActivity.class, extras);
			break;
		case R.id.join_class_helper_btn:
			extras = new Bundle();
			extras.putInt("Type", 7);
			openActivity(ShowSoftwareDesActivity.class, extras);
			break;
		default:
			break;
		}
	}

	@Override
	protected View getSnackbarView() {
		return titleText;
	}

	@Override
	protected void loadData3() {
		titleText = (TextView) findView(R.id.common_title_tv);
		backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
	}

	@Override
	protected void afterInit() {
		super.afterInit();
        // Relies on loadData3 having found these views. The right-hand title button is made
        // invisible, so it is hidden but still takes up its space in the layout.
        otherButton.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleText.setText("小助手");
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void setListeners() {
	}

	@Override
	protected void initData2() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.helper_activity_layout;
	}
}

/*
 * Shows a homework's wrong-answer book by hosting a single HWWrongBookFragment. The fragment
 * receives the class, homework and subject ids from the launching intent's "data" bundle.
 * initListeners creates the fragment manager and a new fragment. loadData2 then attaches that
 * fragment, or reuses one already held under the "doing" tag, and passes it the ids, retrying once
 * after a second if that call throws. onNewIntent with the redo action resends the same ids so the
 * fragment reloads, and setHomeworkName lets callers set the title.
 */
package com.valteza.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.fragment.HWWrongBookFragment;

public class CorrectHomeworkWrongbookActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView titleTv;
    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;
    private TextView otherTv;

    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private HWWrongBookFragment homeworkFragment;
    private int classId;
    private int homeworkId;
    private int subjectId;
    private Handler handler = new Handler();

    /**
     * Does nothing until initView has found the title view.
     */
    public void setHomeworkName(String homeworkName){
        if (titleTv!=null){
            titleTv.setText(homeworkName);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.correct_hw_wrongbook;
    }

    @Override
    protected void initParams() {
        Bundle data = getIntent().getBundleExtra("data");
        if (data != null) {
            // Keys end in "ID"; any that is missing reads as 0.
            classId = data.getInt("classID");
            homeworkId = data.getInt("homeworkID");
            subjectId = data.getInt("subjectID");
        }
    }

    @Override
    protected View getSnackbarView() {
        return titleTv;
    }

    @Override
    protected void initView() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherTv = (TextView) findView(R.id.common_other_tv);
    }

    @Override
    public void loadData2() {
        // fragmentManager comes from initListeners, which must have run first.
        fragmentTransaction = fragmentManager.beginTransaction();
        // After a recreation the fragment already held under "doing" is reused, so a second copy
        // is never added.
        HWWrongBookFragment restored = (HWWrongBookFragment) fragmentManager.findFragmentByTag("doing");
        if (restored != null) {
            homeworkFragment = restored;
        } else {
            fragmentTransaction.add(R.id.frag_content, homeworkFragment, "doing");
        }
        fragmentTransaction.show(homeworkFragment);
        // Commits even after state was saved, where a plain commit would throw.
        fragmentTransaction.commitAllowingStateLoss();
        try {
            //设置班群ID、作业ID、学科ID
            homeworkFragment.setHomeworkInfo(classId, homeworkId,subjectId);
        } catch (Exception e) {
            // The first failure is only printed; the retry below runs once, 1000 ms later, on a
            // Handler made on the main thread with this activity.
            e.printStackTrace();
            //当第一次无法设置时，延时重试一遍
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    homeworkFragment.setHomeworkInfo(classId, homeworkId,subjectId);
                }
            },1000);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the redo action reloads the fragment; other intents change nothing here.
        if (intent!=null&&"com.valteza.student.REDO_WRONG_BOOK".equals(intent.getAction())){
            //返回错题修改后刷新相关列表
            homeworkFragment.setHomeworkInfo(classId, homeworkId,subjectId);


        }
    }

    @Override
    protected void initListeners() {
        // Sets up the manager and a fresh fragment that loadData2 then uses.
        fragmentManager = getSupportFragmentManager();

        homeworkFragment = new HWWrongBookFragment();
    }

    @Override
    protected void initWidgets() {
        backBtn.setOnClickListener(this);
        // onClick has no case for otherBtn, so taps on it do nothing here.
        otherBtn.setOnClickListener(this);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // Shows the back button that onClick handles by finishing.
        backBtn.setVisibility(View.VISIBLE);

    }
}

/*
 * Shows the after-class wrongbook as two child tabs, uncorrected and revised, switched by two
 * buttons, plus a marquee that opens the exclusive wrongbook screen. initData finds or creates
 * both children under fixed tags and opens one transaction. bindViews adds to that transaction any
 * child not yet attached, and afterViewCreated commits it through switchTab, so these three must
 * run in that order. setHomeworkInfo stores the class, homework and subject ids and pushes them to
 * both children; refreshIfHasIds reuses them.
 */
package com.valteza.student.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valteza.student.R;
import com.valteza.student.activity.BatchCorrectionsActivity;
import com.valteza.student.activity.CorrectHomeworkWrongbookActivity;
import com.valteza.student.activity.ExclusiveWrongBookActivity;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.MarqueeTextView;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.SettingsStore;

import java.util.List;

/**
 * 课后练错题本
 */

public class HWWrongBookFragment extends BaseFragment implements View.OnClickListener {
    private Button uncorrectedBtn;
    private Button revisedBtn;
    private View topView;
    private RelativeLayout marqueeLayout;
    private View marqueeSubline;
    public MarqueeTextView marqueeText;

    /**
     * Opened in initData and committed by the first switchTab; later tab switches open their own
     * transactions.
     */
    private FragmentTransaction transaction;
    private FragmentManager fragmentManager;
    private HWWrongbookUncorrectedFragmeng uncorrectedFragment;
    private HWWrongbookRevisedFragment revisedFragment;

    private BaseFragment[] tabFragments;
    private Button[] tabButtons;

    /**
     * Index into tabFragments and tabButtons: 0 is uncorrected, 1 is revised.
     */
    private int currentTab = 0;
    private int classId;
    private int homeworkId;
    private int subjectId;


    @Override
    protected int getLayoutId() {
        return R.layout.new_wrong_book_layout;
    }

    @Override
    protected void bindViews(View rootView) {
        uncorrectedBtn = (Button) findView(rootView, R.id.uncorrected_btn);
        revisedBtn = (Button) findView(rootView, R.id.revised_btn);
        topView = findView(rootView, R.id.wrongbook_top_view);
        marqueeLayout = (RelativeLayout) findView(rootView, R.id.marquee_layout);
        marqueeSubline = findView(rootView, R.id.marquee_subline);
        marqueeText = (MarqueeTextView) findView(rootView, R.id.marquee_tv);

        // Adding only when not already added keeps a child restored by tag from being added twice.
        if (!uncorrectedFragment.isAdded())
            transaction.add(R.id.wrong_book_content, uncorrectedFragment, "uncorrected");
        if (!revisedFragment.isAdded())
            transaction.add(R.id.wrong_book_content, revisedFragment, "revised");
    }

    @Override
    protected void initViews() {
        uncorrectedBtn.setOnClickListener(this);
        revisedBtn.setOnClickListener(this);
        marqueeLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        // Looking up by tag reuses children the child manager restored, instead of creating second
        // copies.
        uncorrectedFragment = (HWWrongbookUncorrectedFragmeng) fragmentManager.findFragmentByTag("uncorrected");
        if (uncorrectedFragment == null)
            uncorrectedFragment = new HWWrongbookUncorrectedFragmeng();
        revisedFragment = (HWWrongbookRevisedFragment) fragmentManager.findFragmentByTag("revised");
        if (revisedFragment == null)
            revisedFragment = new HWWrongbookRevisedFragment();

        tabFragments = new BaseFragment[]{uncorrectedFragment, revisedFragment};
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        tabButtons = new Button[]{uncorrectedBtn, revisedBtn};
        switchTab(currentTab, transaction);
    }

    /**
     * Shows the fragment at tabIndex and hides the other, marking its button selected with the
     * highlight color. A null transaction gets a fresh one. The commit allows state loss, so a
     * switch after state has been saved does not throw.
     */
    public void switchTab(int tabIndex, FragmentTransaction transaction) {
        this.currentTab = tabIndex;

        if (transaction == null)
            transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (i == tabIndex) {
                transaction.show(tabFragments[i]);
                tabButtons[i].setSelected(true);
                tabButtons[i].setTextColor(getResources().getColor(R.color.color_86c166));

            } else {
                transaction.hide(tabFragments[i]);
                tabButtons[i].setSelected(false);
                tabButtons[i].setTextColor(getResources().getColor(R.color.color_333333));

            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setListeners() {
        // The marquee is hidden when the student already has an active wrongbook service or the
        // stored setting turns it off. Otherwise it shows the stored correction message.
        if (hasWrongbookService() || !SettingsStore.getInstance().isShowWrongBook()) {
            marqueeLayout.setVisibility(View.GONE);
            marqueeSubline.setVisibility(View.GONE);
        } else {
            marqueeText.setText(SettingsStore.getInstance().getWrongbookCorrectMsg());
            marqueeLayout.setVisibility(View.VISIBLE);
            marqueeSubline.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with request code 1057 is handled. It forwards the returned
        // "homework" extra as "HomeworkInfo" to BatchCorrectionsActivity.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1057:   //跳去批改页面
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("HomeworkInfo", data.getSerializableExtra("homework"));
                    getBaseActivity().openActivityWithBundle(BatchCorrectionsActivity.class, bundle);
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uncorrected_btn:   //未批改
                if (currentTab == 0)    //已是当前tab
                    return;
                AnalyticsEvents.trackWrongbookDetailUncorrect(getActivity());
                currentTab = 0;
                switchTab(currentTab, fragmentManager.beginTransaction());
                break;
            case R.id.revised_btn:  //已批改
                if (currentTab == 1)    //已是当前tab
                    return;
                AnalyticsEvents.trackWrongbookDetailCorrect(getActivity());
                currentTab = 1;
                switchTab(currentTab, fragmentManager.beginTransaction());

                break;
            case R.id.marquee_layout:   //跑马灯
                ((BaseFragmentActivity) getActivity()).openActivity(ExclusiveWrongBookActivity.class);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (uncorrectedFragment != null) {
            // The uncorrected child is marked shown only while this fragment is visible and its
            // tab is current; in all other cases it is marked hidden.
            if (!hidden && currentTab == 0) {
                uncorrectedFragment.setPageShown(true);
            } else {
                uncorrectedFragment.setPageShown(false);
            }
        }
    }

    public NewCheckHomeworkFragment getParentCheckFragment() {
        return (NewCheckHomeworkFragment) getParentFragment();
    }

    /**
     * True when any wrongbook service has a positive deadline, in epoch seconds, still after now.
     * For example, a deadline of 1000 with now at 999 counts, but with now at 1000 it does not.
     * Any exception, such as a missing student or profile, gives false.
     */
    public boolean hasWrongbookService() {
        boolean isHas = false;
        try {
            if (((BaseFragmentActivity) getActivity()).app.getStudent().getProFile().getWrongbook_services() != null) {
                for (VipSubjectEntity vipSubject : ((BaseFragmentActivity) getActivity()).app.getStudent().getProFile().getWrongbook_services()) {
                    if (vipSubject.getDeadline() > 0 && (vipSubject.getDeadline() - (System.currentTimeMillis() / 1000L)) > 0) {
                        isHas = true;
                        //存在一个科目存在错题本功能
                        break;
                    }
                }
            }
            return isHas;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public void refreshIfHasIds(List<Integer> homeworkIds) {
        // Re-sends the last stored class, homework and subject ids to both children, but only when
        // the given list is non-null and non-empty.
        if (homeworkIds != null && homeworkIds.size() > 0) {
            setHomeworkInfo(classId, homeworkId, subjectId);
        }
    }


    public void setActivityTitle(String title) {
        // The host must be a CorrectHomeworkWrongbookActivity for this cast to succeed. With no
        // host attached, nothing is updated.
        CorrectHomeworkWrongbookActivity activity = (CorrectHomeworkWrongbookActivity) getActivity();
        if (activity != null) {
            activity.setHomeworkName(title);
        }
    }




    /**
     * Stores the ids for later use by refreshIfHasIds and forwards them to both tabs. Both
     * children must already exist, so initData must have run.
     */
    public void setHomeworkInfo(int classId, int homeworkId, int subjectId) {
        this.homeworkId = homeworkId;
        this.classId = classId;
        this.subjectId = subjectId;
        uncorrectedFragment.updateTotal(classId, homeworkId, subjectId);
        revisedFragment.updateTotal(classId, homeworkId, subjectId);

    }
}

/*
 * Hosts the wrong-question book's two child pages, uncorrected and revised, and switches between
 * them with two tab buttons. It passes the class picked in a horizontal class list to both pages.
 * The child pages are either found by tag in the child fragment manager or created, then queued
 * for adding during view binding. They are committed together with the first show/hide step, so
 * bindViews relies on initData having run first. A marquee banner that opens the subscription page
 * is shown only when the user has no active wrong-book service and the show setting is on.
 */
package com.valteza.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valteza.student.R;
import com.valteza.student.activity.BatchCorrectionsActivity;
import com.valteza.student.activity.ExclusiveWrongBookActivity;
import com.valteza.student.adapter.SubjectClassAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.diyview.MarqueeTextView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.util.AnalyticsEvents;
import com.valteza.student.util.SettingsStore;

import java.util.List;

public class NewWrongBookFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Child fragment manager set in initData; every tab switch from onClick begins a fresh
     * transaction from it.
     */
    private FragmentManager fragmentManager;
    /**
     * Transaction begun in initData that collects the adds queued in bindViews and is committed by
     * the first showFragment call in afterViewCreated.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     *  记录当前的选中界面
     */
    private int currentIndex = 0;
    /**
     *  当前选择的班级
     */
    private ClassEntity classEntity;
    /**
     *  未订正的界面
     */
    private UncorrectedFragmeng uncorrectedFragment;
    /**
     *  已订正的界面
     */
    private RevisedFragment revisedFragment;
    /**
     *  bottom 页签界面
     */
    private BaseFragment[] fragments;
    /**
     * 未订正按钮
     */
    private Button uncorrectedButton;
    /**
     * 已订正按钮
     */
    private Button revisedButton;
    /**
     *  bottom 页签按钮
     */
    private Button[] tabButtons;
    /**
     *  顶部界面
     */
    private View topView;
    /**
     * 提示 订阅提示信息
     */
    private RelativeLayout marqueeLayout;
    /**
     * 提示 分割线
     */
    private View marqueeSubline;
    /**
     * 跑马灯文字
     */
    private MarqueeTextView marqueeTextView;
    /**
     *  班级选择列表
     */
    private HorizontalListView classListView;
    /**
     *  班级列表外部界面
     */
    private View classListContainer;
    /**
     *  班级列表适配器
     */
    private SubjectClassAdapter classAdapter;


    @Override
    protected void bindViews(View view) {
        // 按钮
        uncorrectedButton = (Button) findView(view , R.id.uncorrected_btn);
        revisedButton = (Button) findView(view , R.id.revised_btn);
        topView = findView(view , R.id.wrongbook_top_view);
        marqueeLayout = (RelativeLayout) findView(view , R.id.marquee_layout);
        marqueeSubline = findView(view , R.id.marquee_subline);
        marqueeTextView = (MarqueeTextView) findView(view , R.id.marquee_tv);

        //bottom 页签界面 初始化
        if(!uncorrectedFragment.isAdded()) {
            fragmentTransaction.add(R.id.wrong_book_content , uncorrectedFragment, "uncorrected");
        }
        if(!revisedFragment.isAdded()) {
            fragmentTransaction.add(R.id.wrong_book_content , revisedFragment , "revised");
        }

        // 班级列表
        classListView = (HorizontalListView) findView(view , R.id.class_list);
        classListContainer = findView(view , R.id.class_list);
    }

    /**
     * Stores the class and hands it to both child pages; a null class also runs clearData, which
     * empties both pages.
     */
    public void setClass(ClassEntity classEntity) {
        this.classEntity = classEntity;
        // 设置对应的 class
        uncorrectedFragment.setClass(classEntity);
        revisedFragment.setClass(classEntity);
        if(classEntity == null){
            clearData();
        }
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // Button order must match the fragments array, because showFragment uses one index for
        // both: 0 is uncorrected, 1 is revised.
        tabButtons = new Button[] {uncorrectedButton , revisedButton};
        // Commits the transaction from initData, so the queued adds and the first show/hide take
        // effect together.
        showFragment(currentIndex , fragmentTransaction);
    }

    /**
     * Shows the fragment at position and hides the other, marking its button selected with
     * color_86c166 and the other with color_333333. For example, position 1 shows the revised page
     * and hides the uncorrected one. A null transaction is replaced by a new one, and each call
     * commits the transaction it receives, so callers must not pass one that was already
     * committed.
     */
    public void showFragment(int position , FragmentTransaction fragmentTransaction)
    {
        currentIndex = position;
        if(fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
        }
        for(int i = 0; i < fragments.length ; i++)
        {
            if(i == position)
            {
                fragmentTransaction.show(fragments[i]);
                tabButtons[i].setSelected(true);
                tabButtons[i].setTextColor(getResources().getColor(R.color.color_86c166));
            }else {
                fragmentTransaction.hide(fragments[i]);
                tabButtons[i].setSelected(false);
                tabButtons[i].setTextColor(getResources().getColor(R.color.color_333333));
            }
        }
        // commitAllowingStateLoss lets the switch go through even after the host's state has been
        // saved, at the risk that the change is not restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Drops the class and calls loadData on both children; in RevisedFragment that empties the web
     * list and resets paging to page 1.
     */
    public void clearData()
    {
        classEntity = null;
        uncorrectedFragment.loadData();
        revisedFragment.loadData();
    }

    public NewCheckHomeworkFragment getParentHomeworkFragment() {
        return (NewCheckHomeworkFragment) getParentFragment();
    }

    /**
     * 检验错题本权限
     */
    public boolean hasWrongBookService() {
        // Stays false unless an active entry is found; an exception while reading the user profile
        // also leaves it false.
        boolean flag = false;
        try {
            if(((BaseFragmentActivity)getActivity()).app.getUserInfo().getProFile().getWrongbook_services() != null) {
                for (VipSubjectEntity wrongbookEntity : ((BaseFragmentActivity)getActivity()).app.getUserInfo().getProFile().getWrongbook_services()) {
                    // Deadlines are compared in seconds. With a deadline of 5,000 and a clock of
                    // 4,900,000 ms (4,900 s), the difference is 100, so the service counts as
                    // active. A deadline of zero or below never does.
                    if (wrongbookEntity.getDeadline() > 0L && wrongbookEntity.getDeadline() - System.currentTimeMillis() / 1000L > 0) {
                        flag = true;
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return flag;
    }

    /**
     * 列表非空时重新加载当前班级
     *
     * @param list
     */
    public void reloadIfNotEmpty(List<Integer> list) {
        // Only a non-null, non-empty list triggers the reload, which reapplies the current class
        // to both children; the list's values are not read.
        if(list != null && list.size() > 0)
        {
            setClass(classEntity);
        }
    }

    public void refreshClassList()
    {
        if(classAdapter != null){
            // Does nothing until setListeners has created the adapter.
            classAdapter.setClasses(((BaseFragmentActivity)getActivity()).app.getUserInfo().getMyClass());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1057 is handled; its homework extra is passed on
        // under the key HomeworkInfo to BatchCorrectionsActivity.
        if (resultCode == getActivity().RESULT_OK && requestCode == 1057) {

            Bundle bundle = new Bundle();
            bundle.putSerializable("HomeworkInfo", data.getSerializableExtra("homework"));
            this.getBaseActivity().openActivityWithBundle(BatchCorrectionsActivity.class, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // 未订正
            case R.id.uncorrected_btn:
            {
                // Tapping the tab that is already active does nothing, so the analytics event
                // fires only on a real switch.
                if(currentIndex != 0){
                    AnalyticsEvents.trackWrongbookDetailUncorrect(getActivity());
                    currentIndex = 0;
                    showFragment(currentIndex , fragmentManager.beginTransaction());
                }
                break;
            }
            // 已订正
            case R.id.revised_btn:
            {
                if(currentIndex != 1){
                    AnalyticsEvents.trackWrongbookDetailCorrect(getActivity());
                    currentIndex = 1;
                    showFragment(currentIndex , fragmentManager.beginTransaction());
                }
                break;
            }
            // 跑马灯
            case R.id.marquee_layout:
            {
                ((BaseFragmentActivity) getActivity()).openActivity(ExclusiveWrongBookActivity.class);
                break;
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(uncorrectedFragment != null) {
            // The uncorrected page counts as showing only while this fragment is visible and tab 0
            // is current; hiding this fragment or being on the revised tab marks it not showing.
            if(!hidden && currentIndex == 0) {
                uncorrectedFragment.setPageShow(true);
            }else {
                uncorrectedFragment.setPageShow(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The clicked position indexes the user's class list directly, so the adapter must
            // list the same classes in the same order.
            ClassEntity classEntity = (ClassEntity) ((BaseFragmentActivity) getActivity()).app.getUserInfo().getMyClass().get(position);
            setClass(classEntity);
            classAdapter.setSelectedIndex(position);
            // 选择对应的class
            classAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure, such as a position outside the list, clears the class from both
            // children instead.
            e.printStackTrace();
            setClass(null);
        }


    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setListeners() {
        // 修改中部状态
        if(hasWrongBookService() || !SettingsStore.getInstance().isShowWrongBook()) {
            // 已经订阅或者 关闭【banner】显示
            // 底部订阅提示隐藏
            marqueeLayout.setVisibility(View.GONE);
            marqueeSubline.setVisibility(View.GONE);
        }else {
            //当前没有订阅并且开启了订阅提醒
            // 显示底部提示信息
            marqueeTextView.setText(SettingsStore.getInstance().getWrongbookCorrectMsg());
            marqueeLayout.setVisibility(View.VISIBLE);
            marqueeSubline.setVisibility(View.VISIBLE);
        }
        // The adapter is built from the user's class list here; refreshClassList can later replace
        // its classes.
        classAdapter = new SubjectClassAdapter(((BaseFragmentActivity)getActivity()).app.getUserInfo().getMyClass(), 0, getContext());
        classListView.setAdapter(classAdapter);
    }

    @Override
    protected void initData() {
        // Lookup by tag reuses children the child manager kept across recreation, so these tags
        // must match the ones used when adding in bindViews.
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        uncorrectedFragment = (UncorrectedFragmeng) fragmentManager.findFragmentByTag("uncorrected");
        if(uncorrectedFragment == null) {
            uncorrectedFragment = new UncorrectedFragmeng();
        }
        revisedFragment = (RevisedFragment) fragmentManager.findFragmentByTag("revised");
        if(revisedFragment == null) {
            revisedFragment = new RevisedFragment();
        }

        // Index order here is the tab order used by showFragment and currentIndex.
        fragments = new BaseFragment[]{
            uncorrectedFragment , revisedFragment
        };
    }

    @Override
    protected void initViews() {
        uncorrectedButton.setOnClickListener(this);
        revisedButton.setOnClickListener(this);

        marqueeLayout.setOnClickListener(this);
        classListView.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_wrong_book_layout;
    }

}

/*
 * Shows one weekly-briefing page per class under a horizontal class tab strip. initData builds the
 * class list from the logged-in student with a leading "全部" entry, and creates the presenter, the
 * child FragmentManager and a first transaction. afterViewCreated relies on that: it creates or
 * reuses one ShowWeeklyBriefFragment per class, tagged by its position, and commits the first
 * transaction through showPage. Each tab click opens a fresh transaction that shows the chosen
 * page and hides the rest, and incoming messages only ask the presenter to reload briefings.
 */
package com.valteza.student.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.valteza.student.R;
import com.valteza.student.adapter.ClassSelectAdapter;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.MyHorizontalScrollView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.MessageEntity;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.presenter.WeeklyBriefingPresenter;

import java.util.ArrayList;
import java.util.List;

public class WeeklyBriefingFragment extends BaseFragment implements MyHorizontalScrollView.OnTabClickListener {

    private List<ClassEntity>             classList;
    private MyHorizontalScrollView        classListView;
    private ClassSelectAdapter            classAdapter;
    /**
     * Index into both classList and the presenter's fragment list; 0 is the "全部" entry, which is
     * shown first.
     */
    private int selectedPosition = 0;
    private WeeklyBriefingPresenter pagerAdapter;

    private FragmentManager fragmentManager;
    /**
     * Opened in initData and committed by the showPage call in afterViewCreated; tab clicks use
     * new transactions instead.
     */
    private FragmentTransaction     transaction;
    @Override
    protected int getLayoutId() {
        return R.layout.message_list_fragment_layout;
    }

    /**
     * Shows the fragment at index, hides all the others, and commits allowing state loss so a
     * switch after state has been saved does not throw. With more than three tabs, the strip
     * scrolls after layout to index times the first tab's width; for example, index 4 with 120px
     * tabs scrolls to 480px. This assumes every tab is the same width.
     */
    private void showPage(final int index, FragmentTransaction ft) {
        for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
            //判断要显示的Fragment
            if (index == i) {
                //获得要显示的页面的Fragment
                Fragment orgFragment = pagerAdapter.getFragments().get(i);
                ft.show(orgFragment);
            } else {
                //隐藏不需要显示Fragment
                ft.hide(pagerAdapter.getFragments().get(i));
            }
        }
        if (classAdapter.getCount() > 3) {
            classListView.post(new Runnable() {

                @Override
                public void run() {
                    LinearLayout linearLayout = (LinearLayout) classListView.getChildAt(0);
                    classListView.smoothScrollTo(linearLayout.getChildAt(0).getWidth() * index, 0);
                }
            });
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void bindViews(View view) {
        classListView = (MyHorizontalScrollView) findView(view, R.id.class_list);
    }

    @Override
    public void onTabClick(View view, int position) {
        selectedPosition = position;
        classAdapter.setCurrentTag(position);
        classListView.initDatas(classAdapter);
        showPage(selectedPosition, fragmentManager.beginTransaction());
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        classListView.setHorizontalScrollBarEnabled(false);
        classListView.initDatas(classAdapter);
        if (classList != null && classList.size() > 0){
            for (int i = 0; i < classList.size(); i++){
                // Tags are the positions as strings ("0", "1", …), so fragments the manager
                // restored are found and reused rather than added a second time.
                ShowWeeklyBriefFragment weeklyBriefFragment = (ShowWeeklyBriefFragment) fragmentManager.findFragmentByTag(i + "");
                boolean restored = weeklyBriefFragment != null;
                if (!restored)
                    weeklyBriefFragment = new ShowWeeklyBriefFragment();
                // Reused fragments get their class and parent set again, just as new ones do.
                weeklyBriefFragment.setClassEntity(classList.get(i));
                weeklyBriefFragment.setParentFragment(this);
                // Entries are added in class order, so a fragment's index in the presenter's list
                // matches its tab position.
                pagerAdapter.getFragments().add(weeklyBriefFragment);
                if (!restored)
                    transaction.add(R.id.msg_viewpager,weeklyBriefFragment,i+"");
            }
        }
        showPage(selectedPosition, transaction);
    }

    public void onMessageReceived(MessageEntity messageEvent) {
        setListeners();
    }

    /**
     * 获取开启Fragment的宿主Activity
     */
    public BaseFragmentActivity getBaseActivity2() {
        return getBaseActivity();
    }

    @Override
    protected void initViews() {
        classListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        classList = new ArrayList<>();
        pagerAdapter = new WeeklyBriefingPresenter(getBaseActivity());
        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
        StudentEntity student = getBaseActivity().app.getStudent();
        if (student != null && student.getMyClass() != null) {
            // With no student or no classes, the list ends up holding only the "全部" entry added
            // below.
            classList.addAll(student.getMyClass());
        }
        //添加全部科目
        ClassEntity entity = new ClassEntity();
        entity.setSubjectName("全部");
        // Inserted at index 0 after the student's classes, so every real class moves up one
        // position.
        classList.add(0,entity);
        classAdapter = new ClassSelectAdapter(getBaseActivity(), classList, selectedPosition);
    }

    @Override
    public void setListeners() {
        pagerAdapter.loadWeeklyBriefing();
    }
}

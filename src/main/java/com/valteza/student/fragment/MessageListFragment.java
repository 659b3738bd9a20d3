/*
 * Shows messages in one tab per class, with an extra "全部" tab in front of the student's classes.
 * initData builds the class list, the tab adapter, and one child FragmentTransaction.
 * afterViewCreated creates or reuses one ShowMsgListFragment per class and commits that
 * transaction through showSelectedPage. Tab clicks then show the chosen page and hide the rest in
 * a fresh transaction. MessagePresenter2 loads messages and handles adding, deleting and marking
 * them read.
 */
package com.valteza.student.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.valteza.student.message.PageMessageReceiver;
import com.valteza.student.presenter.MessagePresenter2;
import com.valteza.student.view.ShowMsgPagerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageListFragment extends BaseFragment implements MyHorizontalScrollView.OnTabClickListener, ShowMsgPagerView, PageMessageReceiver.PageMessageListener {

    private MyHorizontalScrollView                  classTabs;
    private ClassSelectAdapter                      tabAdapter;
    private FragmentManager                         childFragmentManager;
    /**
     * Begun in initData and committed once from afterViewCreated. A committed transaction cannot
     * be committed again, so onTabClick begins its own transaction.
     */
    private android.support.v4.app.FragmentTransaction fragmentTransaction;
    /**
     * Maps each class ID to its page fragment. Duplicate IDs would replace the earlier entry.
     */
    private Map<Integer, ShowMsgListFragment>       pageFragmentMap;
    private int                                     selectedIndex = 0;
    private List<ClassEntity>                       classes;
    private List<BaseFragment>                      pageFragments;
    private MessagePresenter2                       messagePresenter;
    private View                                    newMsgView;
    private Runnable                                hideNewMsgRunnable = new Runnable() {
            @Override
            public void run() {
                newMsgView.setVisibility(View.GONE);
            }
        };

    @Override
    protected void bindViews(View view) {
        classTabs = (MyHorizontalScrollView) findView(view, R.id.class_list);
        newMsgView = findView(view, R.id.new_msg_tv);
    }

    @Override
    public void setListeners() {
        // The initial message load starts here rather than in initData.
        messagePresenter.loadMessages();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_list_fragment_layout;
    }

    @Override
    protected void initViews() {
        classTabs.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        classTabs.setHorizontalScrollBarEnabled(false);
        classTabs.initDatas(tabAdapter);
        if(classes != null && classes.size() > 0){
            for(int i=0;i<classes.size();i++){
                // Child fragments are tagged by their tab index ("0", "1", and so on). Fragments
                // that the manager restored are found by tag and reused, and only new ones are
                // added to the transaction, so pages are not duplicated.
                ShowMsgListFragment fragment = (ShowMsgListFragment) childFragmentManager.findFragmentByTag(i + "");
                boolean restored = fragment != null;
                if(!restored){
                    fragment = new ShowMsgListFragment();
                }
                fragment.setParentFragment(this);
                fragment.setClassEntity(classes.get(i));
                pageFragments.add(fragment);
                pageFragmentMap.put(classes.get(i).getClassID(), fragment);
                if(!restored){
                    fragmentTransaction.add(R.id.msg_viewpager, fragment, i + "");
                }
            }
        }
        showSelectedPage(selectedIndex, fragmentTransaction);
    }
    private void showSelectedPage(final int selectIndex, FragmentTransaction fragmentTransaction){
        for (int i = 0; i < pageFragments.size(); i++) {
            // Exactly the page at selectIndex is shown and every other page is hidden.
            if(selectIndex == i){
                fragmentTransaction.show(pageFragments.get(i));
            }else{
                fragmentTransaction.hide(pageFragments.get(i));
            }
        }
        // With more than three tabs, the strip scrolls so the selected tab starts at the left
        // edge. It assumes every tab is as wide as the first one: for example, tabs 200 px wide
        // with index 4 scroll to 800.
        if(tabAdapter.getCount() > 3){
            classTabs.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout layout = (LinearLayout)classTabs.getChildAt(0);
                    classTabs.smoothScrollTo(layout.getChildAt(0).getWidth() * selectIndex, 0);
                }
            });
        }
        // commitAllowingStateLoss avoids the exception a plain commit raises after the fragment
        // state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
        messagePresenter = new MessagePresenter2(this);
        pageFragmentMap = new LinkedHashMap<>();
        classes = new ArrayList<>();
        pageFragments = new ArrayList<>();
        childFragmentManager = getChildFragmentManager();
        fragmentTransaction = childFragmentManager.beginTransaction();
        StudentEntity student = getBaseActivity().app.getStudent();
        if(student != null && student.getMyClass() != null){
            classes.addAll(student.getMyClass());
        }
        // The "全部" entry has only a subject name set and is always placed at index 0, ahead of the
        // student's own classes.
        ClassEntity allClass = new ClassEntity();
        allClass.setSubjectName("全部");
        classes.add(0, allClass);
        tabAdapter = new ClassSelectAdapter(getBaseActivity(), classes, selectedIndex);
    }

    @Override
    public List<BaseFragment> getFragments() {
        return pageFragments;
    }



    public void showNewMessage(MessageEntity messageEntity){
        // The null check skips banners that arrive before initData has created the presenter. The
        // banner is hidden 3.5 seconds after each call.
        if(messagePresenter != null){
            newMsgView.setVisibility(View.VISIBLE);
            newMsgView.postDelayed(hideNewMsgRunnable, 3500);
            messagePresenter.addMessage(messageEntity);
        }
    }

    public  void refreshMessage(int classId, int type, MessageEntity messageEntity){
        messagePresenter.deleteMessage(classId, type, messageEntity);
    }

    public void updateMessage(int classId, int index, MessageEntity messageEntity){
        messagePresenter.markRead(classId, messageEntity);
    }


    @Override
    public void onTabClick(View view, int position) {
        selectedIndex = position;
        // The adapter is re-applied to the strip so the highlighted tab matches the new selection.
        tabAdapter.setCurrentTag(position);
        classTabs.initDatas(tabAdapter);
        showSelectedPage(selectedIndex, childFragmentManager.beginTransaction());
    }


    @Override
    public Map<Integer, ShowMsgListFragment> getFragmentMap() {
        return pageFragmentMap;
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public void onPageMessage(Context context, Intent intent) {

    }
}

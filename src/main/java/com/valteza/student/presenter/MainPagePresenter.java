/*
 * Drives a three-tab page (questions, weekly exam, wrong book) and a class picker popup for a host
 * activity. When the page becomes visible, onPageVisibilityChanged copies the user's classes into
 * classModel, and syncSelectionFromActivity pulls pending indices from the app object. The
 * selected ClassEntity is then pushed into fragments 0, 1 and 2 and the title through
 * refreshClassList. Clicks arrive in onClick: tab buttons go through switchTab, and the class
 * wheel records a pending index in lastLoadClassIndex that OK commits and cancel discards. The
 * fragment array and button array are used in parallel, with index 0 for questions, 1 for the exam
 * and 2 for the wrong book.
 */
package com.valteza.student.presenter;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valteza.student.R;
import com.valteza.student.activity.ExclusiveWrongBookActivity;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewMsgListActivity;
import com.valteza.student.api.ClassListModel;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.diyview.WheelView.OnWheelChangedListener;
import com.valteza.student.diyview.WheelView.Wheel3DView;
import com.valteza.student.diyview.WheelView.WheelView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.VipSubjectEntity;
import com.valteza.student.fragment.NewCheckHomeworkFragment;
import com.valteza.student.fragment.NewQuestionFragment;
import com.valteza.student.fragment.NewWeekExamFragment;
import com.valteza.student.fragment.NewWrongBookFragment;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.CheckHomeworkView;

import java.util.List;

/**
 * 作业检查页逻辑管理类
 */

public class MainPagePresenter extends BasePresenter implements View.OnClickListener, OnWheelChangedListener {

    //持有的View对象
    private CheckHomeworkView mainView;
    //当前Activity
    private BaseFragmentActivity mActivity;
    //班级数据模型
    private ClassListModel classModel;

    /**
     * Inflated once in the constructor and reused every time the class popup is shown.
     */
    private View contentView;
    /**
     * Only classWheel is wired to a listener; homeworkWheel is hidden during setup and never
     * filled.
     */
    private Wheel3DView classWheel, homeworkWheel;
    private Button okButton, cancelButton;
    /**
     * classPopup is created lazily on the first class change, and tipPopup is created only when
     * the wrong-book tip is shown, so either may be null.
     */
    private PopupWindow classPopup, tipPopup;
    private View closeWindowView;

    private NewCheckHomeworkFragment homeworkFragment;

    /**
     * Both currentClassIndex and currentHomeworkIndex index classModel.getClassList(); currentTab
     * uses the same 0 to 2 numbering as the fragment array.
     */
    private int currentClassIndex = 0;//当前班级index
    private int currentHomeworkIndex = 0;//当前作业index
    private int currentTab = 0;//选中的tab
    //滚轮中选中的班级索引
    private int lastLoadClassIndex = 0;

    /**
     * Starts true, so the first sync always loads. loadSelectedClass clears it, and
     * resetFragments, setNeedRefresh and a detected selection change set it again.
     */
    public boolean needRefresh = true;
    //答疑界面最近浏览的问题index
    private int questionIndex = 0;
    //作业检查界面最近浏览的问题index
    private int examIndex = 0;
    //周考未查看的数量
    public int weeklyUnreadCount = 0;

    /**
     * mActivity must be assigned before initPopupViews, because inflation uses it as the context.
     */
    public MainPagePresenter(CheckHomeworkView mainView) {
        this.mainView = mainView;
        this.mActivity = mainView.getHostActivity();
        classModel = new ClassListModel();
        homeworkFragment = mainView.getCheckFragment();
        initPopupViews();
    }

    /**
     * Null checks are needed because both popups are created on demand.
     */
    private void dismissPopups() {
        if (classPopup != null && classPopup.isShowing()) {
            classPopup.dismiss();
        }
        if (tipPopup != null && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
    }

    /*
     * 初始化popupwindow内部控件
     */
    private void initPopupViews() {
        // Inflated with no parent; the popup created later becomes its container.
        contentView = View.inflate(mActivity, R.layout.wheel_view_selected_layout, null);
        okButton = (Button) contentView.findViewById(R.id.ok_btn);
        cancelButton = (Button) contentView.findViewById(R.id.cancel_btn);
        classWheel = (Wheel3DView) contentView.findViewById(R.id.class_selected);
        homeworkWheel = (Wheel3DView) contentView.findViewById(R.id.homework_selected);
        closeWindowView = contentView.findViewById(R.id.close_window);
        homeworkWheel.setVisibility(View.GONE);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        closeWindowView.setOnClickListener(this);
        // Wheel movement only updates lastLoadClassIndex, and nothing is applied until the OK
        // button is clicked.
        classWheel.setOnWheelChangedListener(this);
    }

    /*
     * 加载选中的班级
     */
    private void loadSelectedClass() {
        // Clearing the flag first means the next sync reloads only if it detects a change or
        // something sets the flag again.
        needRefresh = false;
        refreshClassList();
    }

    /*
     * 加载数据到各个界面中
     */
    private void refreshClassList() {
        // Any failure, such as an index past the end of the list (for example, index 3 with two
        // classes) or a missing list, lands in the catch. The catch resets all three fragments to
        // null with index -1, even if one was already updated.
        try {
            //获取到当前选中班级
            ClassEntity selectedClass = classModel.getClassList().get(currentClassIndex);
            //解答疑问界面
            ((NewQuestionFragment) mainView.getFragments()[0]).updateClass(selectedClass,questionIndex);
            //错题本
            ((NewWrongBookFragment) mainView.getFragments()[2]).setClass(selectedClass);
            //作业检查
            ClassEntity homeworkClass = classModel.getClassList().get(currentHomeworkIndex);
            ((NewWeekExamFragment) mainView.getFragments()[1]).updateClass(homeworkClass, examIndex);
            //更新标题栏
            mainView.getTitleText().setText(selectedClass.getSubjectName());
        } catch (Exception e) {
            ((NewQuestionFragment) mainView.getFragments()[0]).updateClass(null, -1);
            ((NewWrongBookFragment) mainView.getFragments()[2]).setClass(null);
            ((NewWeekExamFragment) mainView.getFragments()[1]).updateClass(null, -1);
            // Blanks the title so it does not show a stale subject after a failed load.
            mainView.getTitleText().setText("");
            logException(getClass(), "error_1", e);
        }
    }

    /*
     * 填充班级选择列表内容
     */
    private void fillClassWheel() {
        // One wheel entry per class, using the entity's toString text.
        CharSequence[] entries = new CharSequence[classModel.getClassList().size()];
        for (int i = 0; i < classModel.getClassList().size(); i++) {
            ClassEntity entity = classModel.getClassList().get(i);
            entries[i] = entity.toString();
        }
        classWheel.setEntries(entries);
        // Makes every class visible at once; four classes give four visible rows.
        classWheel.setVisibleItems(classModel.getClassList().size());
        // The wheel opens on the committed class, not on a choice that was discarded earlier.
        classWheel.setCurrentIndex(currentClassIndex);
    }

    /*
     * 一些切换班级或者切换账号时，需要重置Fragment加载逻辑标志位
     */
    public void resetFragments() {
        // Forcing needRefresh means the next sync reloads even if no index changed. examIndex is
        // left as it is.
        needRefresh = true;
        questionIndex = 0;
        ((NewQuestionFragment) mainView.getFragments()[0]).refreshData();
        ((NewWrongBookFragment) mainView.getFragments()[2]).clearData();
    }

    /*
     * 获取当前tab
     */
    public int getCurrentTab() {
        return currentTab;
    }

    /*
     * 获取当前activity
     */
    public MainActivity getMainActivity() {
        // Cast of the host activity; onClick relies on it for selectTab and openActivity.
        return (MainActivity) mActivity;
    }

    /*
     * 判断所有班级是否有效，防止学校等信息丢失
     */
    public boolean allClassesValid() {
        // A class whose text contains the substring "null" marks the whole list invalid. An empty
        // list passes.
        for (ClassEntity classEntity : classModel.getClassList()) {
            if (classEntity.toString().contains("null")) {
                return false;
            }
        }
        return true;
    }


    /*
     * 判断当前账号是否有错题本权益卡
     */
    public boolean checkWrongBookVip() {
        try {
            // Any exception while reading the profile falls through to false.
            if (mainView.getHostActivity().app.getUserInfo().getProFile().getWrongbook_services() != null) {
                List<VipSubjectEntity> wrongbook_services = mainView.getHostActivity().app.getUserInfo().getProFile().getWrongbook_services();
                for (VipSubjectEntity entity : wrongbook_services) {
                    // Deadlines are compared in seconds, so currentTimeMillis is divided by 1000.
                    // A deadline of 1000 at time 900 s leaves 100, so the card counts as active. A
                    // deadline of zero or less never counts.
                    if (entity.getDeadline() > 0 && (entity.getDeadline() - System.currentTimeMillis() / 1000) > 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*
     * 数据改变处理逻辑
     */
    public void onPageVisibilityChanged(boolean hidden) {
        if (mActivity != null) {
            // The class list is refreshed whether the page is being hidden or shown.
            classModel.setClassList(mActivity.app.getUserInfo().getMyClass());
        }
        // Indices are synced only when the page is shown and the user has a class list.
        if (!hidden && mActivity.app.getUserInfo().getMyClass() != null) {
            syncSelectionFromActivity();
        }
    }

    /*
     * fragment或examFragment 数据改变引起的index改变
     */
    public void syncSelectionFromActivity() {
        // The exam index is read before the pending indices are reset below, so a reload passes the
        // pending exam index to the exam tab.
        examIndex = mActivity.app.getExamIndex();
        // The first block fires if the app's class or homework index differs from ours, the class
        // dirty flag is set, or a question or exam index is pending.
        if (currentClassIndex != mActivity.app.getClassIndex() || currentHomeworkIndex != mActivity.app.getHomeworkIndex() ||
                mActivity.app.isClassDirty() || mActivity.app.getQuestionIndex() != 0 || mActivity.app.getExamIndex() != 0) {
            mActivity.app.setClassDirty(false);
            mActivity.app.setSelectionChanged(false);

            questionIndex = mActivity.app.getQuestionIndex();
            currentClassIndex = mActivity.app.getClassIndex();
            currentHomeworkIndex = mActivity.app.getHomeworkIndex();
            // The app's values are copied before resetSelectionIndex(0) is called, so the copies
            // must stay above it.
            mActivity.app.resetSelectionIndex(0);
            lastLoadClassIndex = currentClassIndex;
            needRefresh = true;
        }
        // The second block fires on a homework mismatch, the homework dirty flag, or a pending
        // question or exam index. It makes the class follow the homework selection.
        if (currentHomeworkIndex != mActivity.app.getHomeworkIndex() || mActivity.app.isHomeworkDirty() || mActivity.app.getQuestionIndex() != 0 || mActivity.app.getExamIndex() != 0) {
            mActivity.app.setHomeworkDirty(false);

            questionIndex = mActivity.app.getQuestionIndex();
            // Both indices take the app's homework index; for example, a homework index of 2 makes
            // both current indices 2.
            currentClassIndex = currentHomeworkIndex = mActivity.app.getHomeworkIndex();
            mActivity.app.resetSelectionIndex(0);
            lastLoadClassIndex = currentClassIndex;
            needRefresh = true;
        }
        // Loads once even if both blocks fired.
        if (needRefresh) {
            loadSelectedClass();
        }
    }

    /*
     * 设置是否重新请求班级信息
     */
    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    /*
     * 刷新周考查看红点
     */
    public void refreshWeeklyBadge() {
        // weeklyUnreadCount is public and is never assigned within this class; this call reapplies
        // its current value.
        showWeeklyBadge(weeklyUnreadCount);
    }

    /*
     * 切换周考查看红点状态
     */
    public void showWeeklyBadge(int unreadCount) {
        // The badge is always made visible; only its icon varies. A count of 0 shows the nothing
        // icon, and 1 or more shows the new icon.
        mainView.getWeeklyBadgeView().setVisibility(View.VISIBLE);
        if (mainView.getImageView() != null) {
            if (unreadCount > 0) {
                mainView.getImageView().setImageResource(R.drawable.weekly_new_ico);
            } else {
                mainView.getImageView().setImageResource(R.drawable.weekly_nothing_ico);
            }
        }
    }

    /*
     * 切换tab
     */
    public void switchTab(int tab, FragmentTransaction transaction) {
        // Shows only the chosen fragment and selects only its button; every other index is hidden
        // and deselected.
        currentTab = tab;
        for (int i = 0; i < mainView.getFragments().length; i++) {
            if (i == tab) {
                transaction.show(mainView.getFragments()[i]);
                mainView.getButtons()[i].setSelected(true);
            } else {
                transaction.hide(mainView.getFragments()[i]);
                mainView.getButtons()[i].setSelected(false);
            }
        }
        // Entering the wrong-book tab may show the upsell tip.
        if (tab == 2) {
            showWrongBookTip();
        }
        // commitAllowingStateLoss avoids the exception a plain commit throws after the activity's
        // state is saved, at the cost of possibly losing this change.
        transaction.commitAllowingStateLoss();
    }

    /*
     * 获取滚轮中心滚轮的index
     */
    @Override
    public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
        // newValue stays pending in lastLoadClassIndex until OK or cancel.
        if (wheel == classWheel) {
            lastLoadClassIndex = newValue;
        }
    }

    public void showWrongBookTip() {
        // The tip needs all three conditions: no active wrong-book card, a reminder that is due,
        // and the show flag on. The remind time is updated before the popup appears.
        if (!checkWrongBookVip() && SettingsStore.getInstance().isRemindDue() && SettingsStore.getInstance().isShowWrongBook()) {
            SettingsStore.getInstance().updateRemindTime();
            // This presenter is passed as the listener; onClick handles goto_wrongbook_page.
            tipPopup = DialogUtils.createWrongbookSendPopup(mainView.getHostActivity(), 0, this);
            tipPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
            tipPopup.showAtLocation(mainView.getTipAnchorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }


    @Override
    public void onClick(View v) {
        // Handles tab buttons, the message button, the class picker's controls and the tip's link.
        switch (v.getId()) {
            case R.id.question_btn:
                // A click on the tab that is already selected is ignored. Model failures are only
                // printed, so the switch still happens.
                if (currentTab != 0) {
                    try {
                        classModel.clearClasses(mainView.getHostActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentTab = 0;
                    switchTab(0, mainView.getHomeworkFragmentManager().beginTransaction());
                }
                break;
            case R.id.exam_btn://切换到作业检查页
                if (currentTab != 1) {
                    try {
                        classModel.showClassError(mainView.getHostActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentTab = 1;
                    switchTab(1, mainView.getHomeworkFragmentManager().beginTransaction());
                }
                break;
            case R.id.error_book_btn:
                if (currentTab != 2) {
                    try {
                        classModel.showClassError(mainView.getHostActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    currentTab = 2;
                    switchTab(2, mainView.getHomeworkFragmentManager().beginTransaction());
                }
                break;
            case R.id.msg_btn:
                try {
                    // After opening the message list with index 1, the main activity is moved to
                    // tab 0.
                    classModel.saveStudentClasses(mainView.getHostActivity(), String.valueOf(mainView.getHostActivity().app.getUserInfo().getStudentID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = new Bundle();
                bundle.putInt("index", 1);
                mActivity.openActivityWithBundle(NewMsgListActivity.class, bundle);
                getMainActivity().selectTab(0);
                break;
            case R.id.change_class_btn:
                // The picker opens only for a non-empty list with no invalid class; otherwise a
                // "no data" snackbar is shown.
                if (classModel.getClassList() != null && classModel.getClassList().size() > 0 && allClassesValid()) {
                    try {
                        // Only tabs 0 and 1 make an extra model call before the wheel is filled;
                        // tab 2 makes none.
                        switch (currentTab) {
                            case 0:
                                classModel.showClassLoading(mainView.getHostActivity());
                                break;
                            case 1:
                                classModel.refreshClasses(mainView.getHostActivity());
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fillClassWheel();
                    // The popup's width is fixed to the anchor's width at the first opening.
                    if (classPopup == null) {
                        classPopup = createMatchPopupWindow(mActivity, contentView, mainView.getPopupAnchorView().getWidth());
                    }
                    classPopup.showAtLocation(mainView.getPopupAnchorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    mActivity.showSnackbar("暂无数据");
                }
                break;
            case R.id.cancel_btn:
            case R.id.close_window:
                // Cancel and the close area discard the wheel choice by rolling the pending index
                // back to the committed one.
                dismissPopups();
                lastLoadClassIndex = currentClassIndex;
                break;
            case R.id.ok_btn:
                dismissPopups();
                // OK commits only a real change. With current 0 and the wheel on 2, both indices
                // and the app's class and homework indices become 2, then the fragments reload.
                if (currentClassIndex != lastLoadClassIndex) {
                    currentClassIndex = lastLoadClassIndex;
                    currentHomeworkIndex = lastLoadClassIndex;
                    mActivity.app.setClassIndex(lastLoadClassIndex);
                    mActivity.app.setHomeworkIndex(currentHomeworkIndex);
                    refreshClassList();
                }
                break;
            case R.id.goto_wrongbook_page:
                try {
                    // A model failure is printed, and the popup still closes and the wrong-book
                    // activity still opens.
                    classModel.loadStudentClasses(mainView.getHostActivity(), String.valueOf(mainView.getHostActivity().app.getUserInfo().getStudentID()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissPopups();
                getMainActivity().openActivity(ExclusiveWrongBookActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * No results are handled; the method body is empty.
     */
    @Override
    public void onResult(Object... obj) {
    }
}

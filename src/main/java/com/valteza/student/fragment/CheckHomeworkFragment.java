/*
 * Hosts two child tabs, a homework question view and a wrong-question book, under a top bar with a
 * class or subject picker and a message button, and serves as the view that HomeworkPresenter
 * queries and calls back. One transaction is begun in initData, gets both fragments added in
 * bindViews, and is committed by the first showTab in afterViewCreated. Later tab switches each
 * use a fresh transaction. Picker popups write pending indexes through the view callbacks; ok_btn
 * copies them into the live indexes and cancel_btn copies the live ones back. refreshData syncs
 * with the app-level class index and refresh flags, then asks the presenter for the first homework
 * page.
 */
package com.valteza.student.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.activity.MainActivity;
import com.valteza.student.activity.NewMsgListActivity;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.entity.HomeworkEntity;
import com.valteza.student.entity.SubjectEntity;
import com.valteza.student.view.ClassHomeworkView;
import com.valteza.student.presenter.HomeworkPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckHomeworkFragment extends BaseFragment implements View.OnClickListener, ClassHomeworkView {

  // 作业模块任务操作类
  private HomeworkPresenter presenter;
  // 作业名称
  private TextView checkHomeworkName;
  /**
   * Rebuilt from classList by presenter.getSubjectsOf on every visibility change; feeds the
   * subject popup on tab 1.
   */
  private List<SubjectEntity> subjects;
  // 显示消息按钮中的图标
  private ImageView msgIcon;
  // 当前Tab
  private int currentTab = 0;
  // 操作Fragment的管理类
  private FragmentManager fragmentManager;
  /**
   * Used only for the first commit. onClick and switchTab begin their own transactions.
   */
  private FragmentTransaction fragmentTransaction;
  // 题目管理Fragment
  private QuestionFragment questionFragment;
  // 错题本Fragment
  private NewWrongBookFragment wrongBookFragment;
  // 分页大小
  private final int pageSize = 30;
  // 分页索引
  private int pageNum = 1;
  // 错题的题目总数
  private int totalNumber = 0;
  // 错题的题目总页数
  private int totalPageNumber = 0;
  // 当前的班级列表索引
  private int classIndex = 0;
  // 各种顶部按钮
  private Button questionBtn, errorBookBtn;

  /**
   * Created anew by the presenter each time the class picker opens, with this fragment as its
   * click listener.
   */
  private PopupWindow selectClassPopup;

  private PopupWindow selectSubjectPopup;

  /**
   * Read from the user info in onHiddenChanged and emptied by resetState.
   */
  private List<ClassEntity> classList;
  // 顶部班级名的view
  private TextView checkClassName;

  /**
   * Set by resetState and refreshData and cleared by requestHomeworkList, so the list is requested
   * once per trigger.
   */
  public boolean needsReload = true;

  // 班级选择区域和消息按钮
  private LinearLayout selectClassLayout, msgBtnLayout;
  // 上面部分和下面部分的分界线
  private View bottomLine;
  // 各个Tab部分的fragment
  private BaseFragment[] tabFragments;
  // 各个tab的按钮
  private Button[] tabButtons;
  // 错题本顶部
  private View wrongBookTitle;
  // 上面部分和下面部分外面一层布局
  private View bottomView;
  // 各班级的作业列表
  private Map<Integer, List<HomeworkEntity>> homeworkMap;
  // 当前作业index
  private int homeworkIndex = 0;
  /**
   * Copied from the app in refreshData, which then sets the app value back to 0; handed to the
   * presenter by getTotal.
   */
  private int subjectPosition = 0;
  /**
   * Hold the class and homework picked in the popup until ok_btn applies them or cancel_btn
   * overwrites them with the live values.
   */
  private int pendingClassIndex = 0, pendingHomeworkIndex = 0;
  // 当前选中学科在学科列表中的索引
  private int subjectIndex = 0;

  private int pendingSubjectIndex = 0;
  /**
   * Looked up by subjectIndex after a subject is confirmed or when setLoading(true) runs.
   */
  private SubjectEntity currentSubject;
  private Button revisedBtn, uncorrectedBtn;
  /**
   * Order is uncorrected first, then revised, as returned by getStatusButtons.
   */
  private Button[] statusButtons;

  /****
   * 关闭所有的弹窗
   **/
  private void dismissPopups() {
    // Each popup may still be null if it was never opened.
    if ((selectClassPopup != null) && (selectClassPopup.isShowing()))
      selectClassPopup.dismiss();
    if ((selectSubjectPopup != null) && (selectSubjectPopup.isShowing()))
      selectSubjectPopup.dismiss();
  }

  /****
   * 根据homeworkIndex和classIndex获取班级列表和作业列表获取选中作业
   *
   * @return 作业实体对象 没有返回null
   **/
  private HomeworkEntity getCurrentHomework() {
    HomeworkEntity result;
    try {
      // A class with no map entry yields a null list, so the get below throws; that and an
      // out-of-range homeworkIndex both end in the catch and give null.
      int currentClassID = presenter.getClassAt(classIndex).getClassID();
      List<HomeworkEntity> homeworks = homeworkMap.get(currentClassID);
      result = homeworks.get(homeworkIndex);
    } catch (Exception e) {
      result = null;
    }
    return result;
  }

  /****
   * 显示指定的控件
   *
   * @param index Tab的位置
   * @param ft    Fragment事务
   **/
  private void showTab(int index, FragmentTransaction ft) {
    // tabFragments and tabButtons must be index-aligned; both are built as question first, wrong
    // book second, so index 0 is the question tab.
    for (int i = 0; i < tabFragments.length; i++)
      if (i == index) {
        ft.show(tabFragments[i]);
        tabButtons[i].setSelected(true);
      } else {
        ft.hide(tabFragments[i]);
        tabButtons[i].setSelected(false);
      }
    //调用FragmentTransaction事务的commitAllowingStateLoss方法，切换fragment
    ft.commitAllowingStateLoss();
  }

  /****
   * 根据当前Tab更新布局显示
   *
   * @param type Tab的位置
   */
  private void updateViewVisibility(int type) {
    // Only 0 counts as the question tab; any other value gets the wrong-book layout.
    if (type == 0) {
      wrongBookTitle.setVisibility(View.GONE);
      checkHomeworkName.setVisibility(View.VISIBLE);
      bottomView.setVisibility(View.VISIBLE);
    } else {
      wrongBookTitle.setVisibility(View.VISIBLE);
      checkHomeworkName.setVisibility(View.GONE);
      bottomView.setVisibility(View.GONE);
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.check_homework_fragment_layout;
  }

  @Override
  protected void bindViews(View view) {
    // 作业按钮
    questionBtn = (Button) findView(view, R.id.question_btn);
    // 错题按钮
    errorBookBtn = (Button) findView(view, R.id.error_book_btn);
    // 作业名称
    checkHomeworkName = (TextView) findView(view, R.id.check_homework_name);
    // 消息按钮图标
    msgIcon = (ImageView) findView(view, R.id.msg_ico);
    // 错题标题布局
    wrongBookTitle = findView(view, R.id.wrong_book_title);
    // 班级名称
    checkClassName = (TextView) findView(view, R.id.check_class_name);
    // 班级选择布局
    selectClassLayout = (LinearLayout) findView(view, R.id.ll_check_select_class);
    // 下划线
    bottomLine = findView(view, R.id.bottom_line);
    // 消息布局
    msgBtnLayout = (LinearLayout) findView(view, R.id.msg_btn);
    // 已改按钮
    revisedBtn = (Button) findView(view, R.id.revised_btn);
    // 未改按钮
    uncorrectedBtn = (Button) findView(view, R.id.uncorrected_btn);
    bottomView = findView(view, R.id.bottom_view);
    // These adds land on the transaction begun in initData, so initData must run before bindViews;
    // they take effect when afterViewCreated commits through showTab.
    fragmentTransaction.add(R.id.check_content, questionFragment, "question");
    fragmentTransaction.add(R.id.check_content, wrongBookFragment, "wrongBook");
  }

  @Override
  protected void initViews() {
    // 作业按钮
    questionBtn.setOnClickListener(this);
    // 错题按钮
    errorBookBtn.setOnClickListener(this);
    // 点击进入班级选择
    selectClassLayout.setOnClickListener(this);
    // 消息按钮
    msgBtnLayout.setOnClickListener(this);
    // 已改按钮
    revisedBtn.setOnClickListener(this);
    // 未改按钮
    uncorrectedBtn.setOnClickListener(this);
  }

  @SuppressLint("CommitTransaction")
  @Override
  protected void initData() {
    // 初始化作业列表map
    homeworkMap = new HashMap<>();

    // 获得fragment管理者
    fragmentManager = getChildFragmentManager();
    // Left open here; committed later by showTab.
    fragmentTransaction = fragmentManager.beginTransaction();
    // 班级和作业操作管理类
    presenter = new HomeworkPresenter(this);
    // 作业题目的fragment
    questionFragment = new QuestionFragment();
    // 错题本的fragment
    wrongBookFragment = new NewWrongBookFragment();
    // The array order fixes the tab numbers used by currentTab, onClick and switchTab.
    tabFragments = new BaseFragment[]{questionFragment, wrongBookFragment};
  }

  @Override
  public void setListeners() {
  }

  @Override
  protected void afterViewCreated() {
    super.afterViewCreated();
    // Built here because the buttons only exist once bindViews has run.
    tabButtons = new Button[]{questionBtn, errorBookBtn};
    statusButtons = new Button[]{uncorrectedBtn, revisedBtn};
    // 显示当前tab，隐藏其它tab控件
    showTab(currentTab, fragmentTransaction);
  }

  @Override
  public void reload() {

  }

  /****
   * 重置
   **/
  public void resetState() {
    try {
      // Puts paging back at page 1 with no questions and no pages.
      updateScore(1, 0, 0);
      // 当前的班级列表索引
      classIndex = 0;
      pendingClassIndex = 0;
      // 当前作业index
      homeworkIndex = 0;
      pendingHomeworkIndex = 0;
      // 当前选中学科在学科列表中的索引
      subjectIndex = 0;
      pendingSubjectIndex = 0;
      subjectPosition = 0;
      // Makes the next refreshData request the list even if no app flag changed.
      needsReload = true;
      questionFragment.resetData();
      wrongBookFragment.clearData();
      homeworkMap.clear();
      if (classList != null)
        classList.clear();
    } catch (Exception e) {
      // A failure part-way leaves the later fields unreset; it is only logged.
      getBaseActivity().logException(getClass(), "error_1", e);
    }
  }

  /****
   * 重载刷新页面
   **/
  public void refreshData() {
    // 点击进来刷新数据
    if (classIndex != getBaseActivity().app.getClassIndex()
        || getBaseActivity().app.isRefreshNeeded()
        || getBaseActivity().app.getSubjectPosition() != 0) {
      // Reached when the app's class index differs, a refresh is flagged, or a nonzero subject
      // position is waiting. Example: app class index 2 against local 0 gives classIndex 2,
      // homework 0, pending class 2, and a reload.
      getBaseActivity().app.setRefreshNeeded(false);
      getBaseActivity().app.setHomeworkChanged(false);
      classIndex = getBaseActivity().app.getClassIndex();
      subjectPosition = getBaseActivity().app.getSubjectPosition();
      getBaseActivity().app.setSubjectPosition(0);
      homeworkIndex = 0;
      pendingHomeworkIndex = 0;
      pendingClassIndex = classIndex;
      needsReload = true;
    }
    // Also true on first display, since needsReload starts true.
    if (needsReload) {
      // Blanks the homework name and lets the class label fall back to classList.
      showResult("", "");
      requestHomeworkList();
    }
  }

  @Override
  public void refresh() {
    // Hides the progress dialog; the host is null once the fragment is detached.
    if (getHostActivity() != null)
      getHostActivity().dismissProgressDialog();
  }

  @Override
  public void loadData() {
    // Shows the progress dialog; paired with refresh.
    if (getHostActivity() != null)
      getHostActivity().showProgressDialog();
  }

  /****
   * 更新消息图标
   *
   * @param count 消息数量
   **/
  public void updateMessageIcon(int count) {
    // Zero or a negative count shows the empty icon.
    if (count > 0)
      msgIcon.setImageResource(R.drawable.message_new_ico);
    else
      msgIcon.setImageResource(R.drawable.message_nothing_ico);
  }

  @Override
  public Map<Integer, List<HomeworkEntity>> getHomeworkMap() {
    return homeworkMap;
  }

  /****
   * 提交成功后通知错题本
   *
   * @param bundle 含有"SubmitSuccess"列表的数据
   */
  public void handleSubmitSuccess(Bundle bundle) {
    ArrayList<Integer> errors = bundle.getIntegerArrayList("SubmitSuccess");
    // Passes the submitted list to the wrong book, which may be null if the key is absent.
    wrongBookFragment.reloadIfNotEmpty(errors);
  }

  @Override
  public void showResult(String input, String str) {
    // A non-empty str wins. Otherwise tab 0 shows the class at classIndex, or blank when out of
    // range: index 3 in a list of 3 is blank. Tab 1 blanks it. The homework name is set from input
    // in every case.
    if (str != null && !str.equals("")) {
      checkClassName.setText(str);
    } else if (currentTab == 0) {
      if (classList != null && classList.size() > classIndex) {
        checkClassName.setText(classList.get(classIndex).toString());
      } else {
        checkClassName.setText("");
      }
    } else if (currentTab == 1) {
      checkClassName.setText("");
    }
    checkHomeworkName.setText(input);
  }

  /****
   * 切换作业和错题tab
   *
   * @param index 切换的下标（所有列表从0开始）
   */
  public void switchTab(int index) {
    // Unlike the button clicks, this reapplies the tab even when it is already current.
    currentTab = index;
    showTab(index, fragmentManager.beginTransaction());
    updateViewVisibility(currentTab);
  }

  @SuppressLint("CommitTransaction")
  @Override
  public void onClick(View view) {
    // cancel_btn, close_window and ok_btn come from the popup views, because the presenter builds
    // the popups with this fragment as listener.
    switch (view.getId()) {
      // 切换作业和错题tab
      case R.id.question_btn:
        if (currentTab != 0) {
          currentTab = 0;
          showTab(0, fragmentManager.beginTransaction());
          updateViewVisibility(currentTab);
        }
        break;
      case R.id.error_book_btn:
        if (currentTab != 1) {
          currentTab = 1;
          showTab(1, fragmentManager.beginTransaction());
          updateViewVisibility(currentTab);
        }
        break;
      case R.id.msg_btn:
        Bundle bundle = new Bundle();
        bundle.putInt("index", 1);
        // Opens the message list with index 1, then moves the main activity to its first tab.
        getMainActivity().openActivityWithBundle(NewMsgListActivity.class, bundle);
        getMainActivity().selectTab(0);
        break;
      // 班级选择
      case R.id.ll_check_select_class:
        if (classList != null && classList.size() > 0) {
          if (currentTab == 0) {
            // Stops a second class popup from stacking on an open one.
            if (selectClassPopup != null && selectClassPopup.isShowing()) return;
            // The class picker opens only after some homework has been loaded.
            if (homeworkMap != null && homeworkMap.size() > 0) {
              // 显示班级列表的弹窗
              selectClassPopup = presenter.createClassPopup(bottomLine.getWidth(), this);
              selectClassPopup.showAtLocation(
                      bottomLine,
                      Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                      0,
                      0);
            }
          } else if (currentTab == 1) {
            if (subjects != null && subjects.size() > 0) {
              // 显示科目列表的弹窗
              selectSubjectPopup = presenter.createSubjectPopup(bottomLine.getWidth(), this, subjects);
              selectSubjectPopup.showAtLocation(
                      bottomLine,
                      Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                      0,
                      0);
            }
          }
        }
        break;
      // 取消按钮
      case R.id.cancel_btn:
        dismissPopups();
        if (currentTab == 0) {
          // Drops the popup choice by restoring the pending values from the live ones.
          pendingHomeworkIndex = homeworkIndex;
          pendingClassIndex = classIndex;
        } else if (currentTab == 1) {
          pendingSubjectIndex = subjectIndex;
        }
        break;
      // 关闭
      case R.id.close_window:
        // Unlike cancel, the pending values are kept.
        dismissPopups();
        break;
      // 确认按钮
      case R.id.ok_btn:
        dismissPopups();
        if (currentTab == 0) {
          // Applies only a real change. Example: pending class 1 against class 0 sets classIndex
          // to 1 and loads that class's homework at pendingHomeworkIndex.
          if (homeworkIndex != pendingHomeworkIndex || classIndex != pendingClassIndex) {
            homeworkIndex = pendingHomeworkIndex;
            classIndex = pendingClassIndex;
            getBaseActivity().app.setClassIndex(classIndex);
            // The app is flagged only when a homework other than the first is chosen.
            if (homeworkIndex != 0) getBaseActivity().app.setHomeworkChanged(true);
            questionFragment.resetData();
            questionFragment.loadHomework(getCurrentHomework());
          }
        } else if (currentTab == 1) {
          if (pendingSubjectIndex != subjectIndex) {
            subjectIndex = pendingSubjectIndex;
            // Dismisses the progress dialog before the subject lookup.
            refresh();
            currentSubject = presenter.getSubjectAt(subjectIndex);
          }
        }
        break;
    }
  }

  /****
   * 返回MainActivity
   *
   * @return MainActivity
   */
  public MainActivity getMainActivity() {
    // The cast throws if the host activity is not MainActivity.
    return (MainActivity) getActivity();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Class and subject lists are refreshed on both hide and show.
    if (getBaseActivity() != null && presenter != null) {
      classList = getHostActivity().app.getUserInfo().getMyClass();
      subjects = presenter.getSubjectsOf(classList);
    }
    // Reloads only when becoming visible and the user has a class list.
    if (!hidden && getBaseActivity().app.getUserInfo().getMyClass() != null) {
      refreshData();
    }
  }

  @Override
  public List<ClassEntity> getClasses() {
    return classList;
  }

  @Override
  public List<SubjectEntity> getSubjects() {
    return subjects;
  }

  @Override
  public void setPosition(int position) {
    // Sets both values, so a later ok_btn sees no homework change.
    homeworkIndex = position;
    pendingHomeworkIndex = position;
  }

  @Override
  public int getTotal() {
    // Returns the subject position taken from the app in refreshData.
    return subjectPosition;
  }

  @Override
  public void setStatus(int position) {
    // Records the class picked in the popup, applied on ok_btn.
    pendingClassIndex = position;
  }

  @Override
  public int getPageSize() {
    // Returns the current homework index.
    return homeworkIndex;
  }

  @Override
  public BaseFragmentActivity getHostActivity() {
    return getBaseActivity();
  }

  @Override
  public void updateScore(int pageIndex, int totalQuestionNumber, int totalPageNumber) {
    // Kept so requestHomeworkPage can pass the page, and the page total, on to the presenter.
    pageNum = pageIndex;
    totalNumber = totalQuestionNumber;
    this.totalPageNumber = totalPageNumber;
  }

  @Override
  public void setLoading(boolean s) {
    try {
      // true loads the current homework, which may be null, and refreshes currentSubject; false
      // clears the question view.
      if (s) {
        questionFragment.loadHomework(getCurrentHomework());
        currentSubject = presenter.getSubjectAt(subjectIndex);
      } else
        questionFragment.loadHomework(null);
    } catch (Exception e) {
      logException(getClass(), "error_1", e);
    }
  }

  @Override
  public int getSelectedIndex() {
    return classIndex;
  }

  @Override
  public void showCount(int count) {
    // Records the subject picked in the popup, applied on ok_btn.
    pendingSubjectIndex = count;
  }

  @Override
  public int getPageIndexValue() {
    // Returns the confirmed subject index.
    return subjectIndex;
  }

  /****
   * 请求作业列表
   * */
  public void requestHomeworkPage() {
    // Passes the literal 30, the same value as pageSize.
    presenter.loadNextPage(pageNum, 30, totalPageNumber);
  }

  /****
   * 获取班级作业列表
   * */
  public void requestHomeworkList() {
    // Cleared before the request, so a repeat refreshData skips it until a flag is set again.
    needsReload = false;
    presenter.loadFirstPage(1, 30);
  }

  public Button[] getStatusButtons() {
    return statusButtons;
  }

  @Override
  public void selectTab(int index) {
    // Despite the name, this stores a pending homework index, not a tab.
    pendingHomeworkIndex = index;
  }
}

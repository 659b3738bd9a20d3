/*
 * Shows a knowledge-point page with diagnosis, lectures and improve tabs; each tab is a fragment
 * in one container, and switching shows one fragment and hides the others. Launch extras supply
 * the entity, class, subject, level, time scope and source, which fragments read back through the
 * getters. The improve tab opens only when the subject's VIP type is above zero or the app-wide
 * VIP flag is set; otherwise a VIP popup or a contact dialog appears. Opening that tab sets
 * refreshKnowledge for the exit path. Back runs through handleBack and exitPage, and new intents
 * with known actions drive the improve and lecture fragments or switch tabs.
 */
package com.valteza.student.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.CountTaskEntity;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.fragment.DiagnosisFragment;
import com.valteza.student.fragment.ImproveFragment;
import com.valteza.student.fragment.LecturesFragment;
import com.valteza.student.presenter.VipSubjectPresenter;
import com.valteza.student.util.AppUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.util.MusicPlayer;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.FragmentView;

import java.util.List;

/**
 * 知识点诊断页面
 */
@SuppressLint("CommitTransaction")
public class KnowledgeDetailsActivity extends BaseFragmentActivity implements
        View.OnClickListener, FragmentView {
    // UI组件
    private RelativeLayout backButton, otherButton;
    private ImageView otherIcon;
    private TextView titleText;
    private View topLine, titleLayout;

    private Button diagnosisButton, lecturesButton, improveButton;
    private LinearLayout tabLayout;
    /**
     * Kept in the same order as fragments, so index i in switchTab colours the button of the
     * fragment it shows.
     */
    private Button[] tabButtons;
    private FragmentManager fragmentManager;
    /**
     * Holds only the first transaction, from loadData2; each later tab switch begins its own.
     */
    private FragmentTransaction transaction;
    /**
     * The order diagnosis, lectures, improve fixes the tab indexes 0, 1 and 2 used by currentTab,
     * switchTab and onClick.
     */
    private BaseFragment[] fragments;
    private DiagnosisFragment diagnosisFragment;
    private LecturesFragment lecturesFragment;
    private ImproveFragment improveFragment;

    /**
     * vipPopup is created on a refused improve tap. Either popup may be null, which dismissPopups
     * and onKeyDown check for.
     */
    private PopupWindow vipPopup, optionPopup;

    // 数据参数
    private StudentKnowledgeEntity knowledgeEntity;
    private CountTaskEntity countTask;
    /**
     * currentTab indexes fragments and tabButtons; the other three ints come from the launch
     * bundle and stay 0 when it is missing.
     */
    private int currentTab, classId, subjectId, knowledgeLevel;
    private String timeScope;

    /**
     * The "From" extra: "DaydayupActivity" opens the page on the improve tab, and
     * "CountKDetailsActivity" makes exitPage simply finish.
     */
    private String sourceName;
    /**
     * Used for the VIP checks on the improve tab and, in exitPage, to ask whether other activities
     * are open.
     */
    private VipSubjectPresenter permission;

    /**
     * The null checks let this run whether or not either popup was ever created, as it does in
     * onDestroy.
     */
    private void dismissPopups() {
        if (vipPopup != null && vipPopup.isShowing()) {
            vipPopup.dismiss();
        }
        if (optionPopup != null && optionPopup.isShowing()) {
            optionPopup.dismiss();
        }
    }

    /**
     * On the improve tab with doingMode true, a confirmation dialog appears; it leaves through
     * exitPage only on commit and does nothing on cancel. With doingMode false, the improve
     * presenter opens its submit page instead of leaving. On any other tab the page exits at once.
     */
    private void handleBack() {
        if (improveFragment.isVisible()) {
            if (doingMode) {
                String title = getString(R.string.common_prompt);
                String message = "\r\n"
                        + getString(R.string.want_to_quit_improve) + "\r\n";
                String cancelText = getString(R.string.cancel);
                String okText = getString(R.string.alert_ok);
                DialogUtils.showRemindAllStudentsPopup(this, topLine, title, message, okText, cancelText, null, new DialogUtils.PopupButtonCallback() {
                    @Override
                    public void onCommit(Bundle bundle) {
                        exitPage();
                    }

                    @Override
                    public void onCancel3() {
                    }

                    @Override
                    public void onOther() {
                    }
                });
            } else {
                improveFragment.getPresenter().openSubmitPage();
            }
        } else {
            exitPage();
        }
    }

    private void exitPage() {
        // If the knowledge tree or either message list activity is open, finishing returns to it.
        // Otherwise, a visit to the improve tab sends MainActivity the refresh action, a page
        // opened from CountKDetailsActivity just finishes, and any other case opens MainActivity.
        if(permission.isActivityOpen(StudentKnowledgeTreeActivity.class) || permission.isActivityOpen(MessageListActivity.class) || permission.isActivityOpen(NewMsgListActivity.class)){
            finish();
        }else {
            if (refreshKnowledge) {
                openActivityWithAction(MainActivity.class, "com.valteza.student.REFRESH_KNOWLEDGE_PAGE");
            } else {
                if(!TextUtils.isEmpty(sourceName) && sourceName.equals("CountKDetailsActivity")){
                    finish();
                }else{
                    openActivity(MainActivity.class);
                }
            }
        }
    }

    @Override
    protected void initParams() {
        // Fields stay at their defaults, null or 0, when the bundle is missing; knowledgeEntity
        // can be null even when the bundle exists, which afterInit checks.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            knowledgeEntity = (StudentKnowledgeEntity) bundle
                    .getSerializable("StudentKnowledgeEntity");
            classId = bundle.getInt("classID");
            subjectId = bundle.getInt("SubjectId");
            knowledgeLevel = bundle.getInt("knowledgeLevel");
            timeScope = bundle.getString("timeScope");
            sourceName = bundle.getString("From");
        }
    }

    @Override
    protected View getSnackbarView() {
        return titleLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.knowledge_point_details_layout;
    }

    @Override
    public View getRootView() {
        return topLine;
    }

    @Override
    protected void initView() {
        diagnosisButton = (Button) findView(R.id.diagnosis_btn);
        lecturesButton = (Button) findView(R.id.lectures_btn);
        improveButton = (Button) findView(R.id.improve_btn);

        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        titleText = (TextView) findView(R.id.common_title_tv);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        tabLayout = (LinearLayout) findView(R.id.diagnosis_ll_btn);
        titleLayout = findView(R.id.title_layout);
        topLine = findView(R.id.top_line);
    }

    @Override
    protected void initListeners() {
        fragmentManager = getSupportFragmentManager();
        permission = new VipSubjectPresenter(this);

        // Each fragment is looked up by tag first, so fragments the manager restored after
        // recreation are reused rather than added twice; the tags must match the ones loadData2
        // adds with.
        diagnosisFragment = (DiagnosisFragment) fragmentManager.findFragmentByTag("diagnosis");
        if (diagnosisFragment == null)
            diagnosisFragment = new DiagnosisFragment();
        lecturesFragment = (LecturesFragment) fragmentManager.findFragmentByTag("lectures");
        if (lecturesFragment == null)
            lecturesFragment = new LecturesFragment();
        improveFragment = (ImproveFragment) fragmentManager.findFragmentByTag("improve");
        if (improveFragment == null)
            improveFragment = new ImproveFragment();
        fragments = new BaseFragment[]{diagnosisFragment, lecturesFragment,
                improveFragment};
    }

    @Override
    public void loadData2() {
        // Adds only fragments not already attached. The first switchTab commits this transaction,
        // showing diagnosis and hiding the others.
        transaction = fragmentManager.beginTransaction();
        if (!diagnosisFragment.isAdded())
            transaction.add(R.id.knowledge_content, diagnosisFragment, "diagnosis");
        if (!lecturesFragment.isAdded())
            transaction.add(R.id.knowledge_content, lecturesFragment, "lectures");
        if (!improveFragment.isAdded())
            transaction.add(R.id.knowledge_content, improveFragment, "improve");

        // tabButtons must be set before switchTab runs, because switchTab colours them.
        tabButtons = new Button[]{diagnosisButton, lecturesButton,
                improveButton};
        currentTab = 0;
        switchTab(currentTab, transaction);
        initTabs();

        // Arriving from DaydayupActivity switches straight to the improve tab, without the VIP
        // check that the improve button applies.
        if (!TextUtils.isEmpty(sourceName) && "DaydayupActivity".equals(sourceName) && currentTab != 2) {
            currentTab = 2;
            switchTab(currentTab, fragmentManager.beginTransaction());
            tabLayout.setBackgroundResource(R.drawable.improve);
        }
    }

    @Override
    public void onClick(View view) {
        // Any tab or popup tap stops sound first, so audio from one tab does not carry into
        // another.
        MusicPlayer.getInstance().stop();    // 停止播放声音
        switch (view.getId()) {
            case R.id.diagnosis_btn:    // 切到诊断界面
                // Leaving for diagnosis pauses the lecture video and turns off orientation
                // handling; tapping the tab already shown changes nothing else.
                lecturesFragment.pauseVideo();
                lecturesFragment.disableOrientation();

                if (currentTab != 0) {
                    currentTab = 0;
                    switchTab(currentTab, fragmentManager.beginTransaction());
                    tabLayout.setBackgroundResource(R.drawable.diagnosis);
                }
                break;
            case R.id.lectures_btn:     // 切换到微课界面
                // Video is re-enabled on every lectures tap, even when that tab is already
                // current.
                lecturesFragment.enableVideoIfAvailable();

                if (currentTab != 1) {
                    currentTab = 1;
                    switchTab(currentTab, fragmentManager.beginTransaction());
                    tabLayout.setBackgroundResource(R.drawable.lectures);
                }
                break;
            case R.id.improve_btn:      // 切到学会界面
                dismissPopups();

                // For example, a subject VIP type of 0 with app.isVip false falls to the else
                // branch, while a type of 1 or isVip true opens the tab.
                if (permission.getVipSubject(subjectId).getVipType() > 0 || app.isVip) {
                    lecturesFragment.pauseVideo();
                    lecturesFragment.disableOrientation();

                    // Once set, it stays true, so exitPage will ask MainActivity to refresh the
                    // knowledge page.
                    refreshKnowledge = true;

                    if (currentTab != 2) {
                        currentTab = 2;
                        switchTab(currentTab, fragmentManager.beginTransaction());
                        tabLayout.setBackgroundResource(R.drawable.improve);
                    }
                } else {
                    // When VIP offers are shown, the VIP state is refreshed (any exception is
                    // printed and ignored) and a VIP popup drops below topLine. Otherwise a dialog
                    // says the school has no membership, and its commit places a call to the saved
                    // number.
                    if(SettingsStore.getInstance().isShowVip()){
                        try {
                            permission.refreshVip(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        vipPopup = DialogUtils.createVipAlertPopup(1, this, this, false);
                        vipPopup.setAnimationStyle(R.style.AppPopupWindowAnimation);
                        vipPopup.showAsDropDown(topLine);
                    }else{
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", AppConfig.savedText);
                        DialogUtils.showRemindAllStudentsPopup2(KnowledgeDetailsActivity.this, view, "提示",
                                "抱歉，您学校暂未开通会员", "请联系老师或客服" + AppConfig.savedText, "确定", "取消", bundle,  new DialogUtils.PopupButtonCallback() {
                                    @Override
                                    public void onCommit(Bundle bundle) {
                                        AppUtils.callPhone(KnowledgeDetailsActivity.this);
                                    }
                                    @Override
                                    public void onCancel3() {}
                                    @Override
                                    public void onOther() {}
                                });
                    }
                }
                break;
            case R.id.common_back_btn:
                handleBack();
                break;
            // Both ids close any open popup, and bottom_button then opens the VIP centre.
            case R.id.close_window:
                dismissPopups();
                break;
            case R.id.bottom_button:
                dismissPopups();
                openActivity(VipCenterActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sound is stopped and popups are closed so that neither outlives the activity.
        MusicPlayer.getInstance().stop();

        dismissPopups();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the option popup is showing, Back is consumed and nothing else happens.
            // Otherwise handleBack runs; on the improve tab Back is consumed there, and on other
            // tabs super still runs, which may also finish the activity.
            if (optionPopup != null && optionPopup.isShowing()) {
                return false;
            } else {
                // Captured before handleBack because handleBack can navigate away or change which
                // fragment is visible.
                boolean onImprove = improveFragment.isVisible();
                handleBack();
                if (onImprove) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (action != null) {
            // Moves the improve fragment to a question: for QuestionID 5 and AnswerModel 1, the
            // script run is javascript:swipeToIndex('5',1). doingMode follows isSubmit here, and
            // it decides whether handleBack asks for confirmation.
            if ("com.valteza.student.GOTO_DOING_QUESTION".equals(action)) {
                Bundle bundle = intent.getBundleExtra("data");
                if (bundle != null) {
                    int index = bundle.getInt("QuestionID");
                    int answerModel = bundle.getInt("AnswerModel");
                    String action2 = bundle.getString("Action");
                    doingMode = bundle.getBoolean("isSubmit");
                    List answers = (List) bundle.getSerializable("HomeworkAnswerEntity");
                    improveFragment.setAnswerModel(answerModel);
                    improveFragment.setAnswers(answers);
                    improveFragment.setAction(action2);
                    improveFragment.showMessage("javascript:swipeToIndex('"
                            + index + "'," + answerModel + ")");
                }
            } else if ("com.valteza.student.GOTO_WEIKE_PAGE".equals(action)) {
                // Resets the improve fragment to answer model 1 and reloads its content. The
                // switch to lectures then goes through onClick, so sound stops and the tab changes
                // the same way as on a tap.
                improveFragment.setAnswerModel(1);
                improveFragment.loadBlockade();
                onClick(lecturesButton);
                lecturesFragment.enableVideoIfAvailable();
            } else if ("com.valteza.student.CONTINUE_TO_IMPROVE".equals(action)) {
                improveFragment.setAnswerModel(1);
                improveFragment.loadBlockade();
            }else if(action.equals("DIAGNOSIS_BTN")) {
                // Calling onClick rather than switchTab keeps the sound stop and video handling of
                // a real tap.
                onClick(diagnosisButton);
            }else if(action.equals("LECTURES_BTN")) {
                onClick(lecturesButton);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sound pauses with the activity here, while tab taps and onDestroy stop it.
        MusicPlayer.getInstance().pause();
    }

    @Override
    protected void initWidgets() {
        // Only the three tab buttons are given this listener here.
        diagnosisButton.setOnClickListener(this);
        lecturesButton.setOnClickListener(this);
        improveButton.setOnClickListener(this);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        if (knowledgeEntity != null && knowledgeEntity.getKnowledgeName() != null) {
            titleText.setText(knowledgeEntity.getKnowledgeName());
        }
        backButton.setVisibility(View.VISIBLE);
        // The right title button is shown but disabled, with its icon hidden, so it offers no
        // action.
        otherButton.setVisibility(View.VISIBLE);
        otherButton.setEnabled(false);
        otherIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows fragments[index] and hides the rest only when index is within the array, but it always
     * commits; commitAllowingStateLoss lets a switch run after state is saved without throwing.
     * Buttons up to and including index turn white and later ones turn grey: for index 1,
     * diagnosis and lectures are white and improve is grey. An index above 2 leaves all colours
     * unchanged.
     */
    private void switchTab(int index, FragmentTransaction transaction) {
        int i;
        if (fragments != null && fragments.length > index) {
            for (i = 0; i < fragments.length; i++) {
                if (i == index) {
                    transaction.show(fragments[i]);
                } else {
                    transaction.hide(fragments[i]);
                }
            }
        }
        transaction.commitAllowingStateLoss();

        for (i = 0; i < tabButtons.length; i++) {
            if (index == 0) {
                if (i <= 0) {
                    tabButtons[i].setTextColor(getResources()
                            .getColor(R.color.color_ffffff));
                } else {
                    tabButtons[i].setTextColor(getResources()
                            .getColor(R.color.color_8e8d83));
                }
            } else if (index == 1) {
                if (i <= 1) {
                    tabButtons[i].setTextColor(getResources()
                            .getColor(R.color.color_ffffff));
                } else {
                    tabButtons[i].setTextColor(getResources()
                            .getColor(R.color.color_8e8d83));
                }
            } else if (index == 2) {
                if (i <= 2) {
                    tabButtons[i].setTextColor(getResources()
                            .getColor(R.color.color_ffffff));
                } else {
                    tabButtons[i].setTextColor(getResources()
                            .getColor(R.color.color_8e8d83));
                }
            }
        }
    }

    private void initTabs() {
    }

    @Override
    public BaseFragmentActivity getActivity() {
        return this;
    }

    /**
     * These getters give the fragments the launch values read in initParams and the count task set
     * by setCountTask; each may be null or 0 when the launch bundle lacked it.
     */
    public int getClassId() {
        return classId;
    }

    public StudentKnowledgeEntity getKnowledgeEntity() {
        return knowledgeEntity;
    }

    /**
     * 获取知识点模块的来源模块
     */
    public String getSource() {
        return sourceName;
    }

    public int getKnowledgeLevel() {
        return knowledgeLevel;
    }

    public CountTaskEntity getCountTask() {
        return countTask;
    }

    public String getTimeScope() {
        return timeScope;
    }

    /**
     * Starts true, so Back on the improve tab asks for confirmation until setDoingMode or an
     * isSubmit extra changes it.
     */
    private boolean doingMode = true;

    public void setDoingMode(boolean mode) {
        doingMode = mode;
    }

    public void setCountTask(CountTaskEntity countTask) {
        this.countTask = countTask;
    }

    // hides the title bar while showing full screen
    public void showFullScreen(boolean show) {
        if (show) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set when the improve tab opens and never cleared here; exitPage reads it.
     */
    private boolean refreshKnowledge = false;
}

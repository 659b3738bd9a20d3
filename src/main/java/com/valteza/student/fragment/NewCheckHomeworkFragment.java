/*
 * Hosts three homework pages: questions, weekly exams and the wrong-question book. They are
 * switched by tab buttons and driven by MainPagePresenter. initData creates the child fragments
 * and a child FragmentTransaction. bindViews adds all three pages to that transaction, and
 * afterViewCreated hands the same transaction to presenter.switchTab for the first tab. Clicks,
 * badge updates and visibility changes are all forwarded to the presenter.
 */
package com.valteza.student.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.presenter.MainPagePresenter;
import com.valteza.student.view.CheckHomeworkView;

public class NewCheckHomeworkFragment extends BaseFragment implements CheckHomeworkView, View.OnClickListener {

    private Button                      questionButton, wrongBookButton, examButton;
    /** 切换的视图tab*/
    private Button[] tabButtons;
    private NewQuestionFragment questionFragment;
    private NewWrongBookFragment wrongBookFragment;
    private NewWeekExamFragment weekExamFragment;
    private BaseFragment[]              pages;
    private TextView                    subjectNameText;
    private View                        bottomLine;
    private LinearLayout msgLayout;
    private ImageView msgIcon;
    private android.support.v4.app.FragmentTransaction fragmentTransaction;
    private FragmentManager             fragmentManager;
    private MainPagePresenter           presenter;
    private View changeClassButton, wrongBookTopView;

    @Override
    public void setListeners() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_check_homework_layout;
    }

    @Override
    protected void bindViews(View view) {
        msgIcon = (ImageView)findView(view, R.id.msg_ico);
        questionButton = (Button)findView(view, R.id.question_btn);
        wrongBookButton = (Button)findView(view, R.id.error_book_btn);
        examButton = (Button)findView(view, R.id.exam_btn);
        changeClassButton = findView(view, R.id.change_class_btn);
        msgLayout = (LinearLayout)findView(view, R.id.msg_btn);
        subjectNameText = (TextView)findView(view, R.id.sub_name_tv);
        bottomLine = findView(view, R.id.bottom_line);
        wrongBookTopView = findView(view, R.id.wrongbook_top_view);

        // These adds rely on initData having already created the fragments and the transaction.
        // They stay pending until the transaction is handed to switchTab in afterViewCreated.
        fragmentTransaction.add(R.id.homework_content, questionFragment, "question");
        fragmentTransaction.add(R.id.homework_content, weekExamFragment, "weekExam");
        fragmentTransaction.add(R.id.homework_content, wrongBookFragment, "wrongBook");
    }

    @Override
    protected void initViews() {
        changeClassButton.setOnClickListener(this);
        questionButton.setOnClickListener(this);
        wrongBookButton.setOnClickListener(this);
        examButton.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        presenter.refreshWeeklyBadge();
        tabButtons = new Button[]{questionButton, examButton, wrongBookButton};
        // This reuses the pending transaction, so the three adds and the switch to tab 0 go
        // through together.
        presenter.switchTab(0, fragmentTransaction);
    }

    @Override
    public TextView getTitleText() {
        return subjectNameText;
    }

    @Override
    public View getTipAnchorView() {
        return wrongBookTopView;
    }

    @Override
    public View getPopupAnchorView() {
        return bottomLine;
    }

    @Override
    public View getWeeklyBadgeView() {
        return msgLayout;
    }

    @Override
    public ImageView getImageView() {
        return msgIcon;
    }

    @Override
    public FragmentManager getHomeworkFragmentManager(){
        return fragmentManager;
    }

    public void refreshQuestions() {
        presenter.resetFragments();

    }
    public void refreshQuestionList(){
        questionFragment.reloadList();
    }

    public void refreshWrongBook(){
        presenter.syncSelectionFromActivity();
    }

    public void updateUnreadCount(int count) {
        // The badge is shown at once only on tab 0. On other tabs the count is stored in the
        // presenter's weeklyUnreadCount field.
        if(presenter.getCurrentTab() == 0){
            presenter.showWeeklyBadge(count);
        }else{
            presenter.weeklyUnreadCount = count;
        }
    }

    @Override
    public BaseFragmentActivity getHostActivity() {
        return getBaseActivity();
    }


    @Override
    public void setLoading(boolean refreshing) {

    }
    public void onSubmitSuccess(Bundle bundle) {
        // Reads the integer list stored under the "SubmitSuccess" key of the bundle.
        wrongBookFragment.reloadIfNotEmpty(bundle.getIntegerArrayList("SubmitSuccess"));
    }

    public void onQuestionRefresh(boolean needRefresh) {
        if(questionFragment != null && presenter != null){
            questionFragment.refreshData();
            presenter.setNeedRefresh(needRefresh);
        }
    }

    public void reloadPage() {
        presenter.refreshWeeklyBadge();
    }

    public void showPage(int index) {
        // A fresh transaction is begun because the one from initData is the one used for the first
        // switch. The wrong-book page is also reset to its first sub-page.
        presenter.switchTab(index, fragmentManager.beginTransaction());
        wrongBookFragment.showFragment(0, null);
    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The presenter is null until initData runs, so early visibility changes are dropped.
        if(presenter != null){
            presenter.onPageVisibilityChanged(hidden);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Button[] getButtons() {
        return tabButtons;
    }

    @Override
    public BaseFragment[] getFragments() {
        return pages;
    }

    @Override
    public NewCheckHomeworkFragment getCheckFragment() {
        return this;
    }

    @Override
    protected void initData() {
        fragmentManager = getChildFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        presenter = new MainPagePresenter(this);
        questionFragment = new NewQuestionFragment();
        wrongBookFragment = new NewWrongBookFragment();
        weekExamFragment = new NewWeekExamFragment();
        // The order here is question, weekExam, wrongBook, which matches tabButtons and defines
        // the tab indices used by switchTab.
        pages = new BaseFragment[]{questionFragment, weekExamFragment, wrongBookFragment};
    }


}

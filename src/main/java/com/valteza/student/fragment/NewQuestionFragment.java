/*
 * Lists homework questions for the student's classes. A horizontal class strip sits above a
 * pull-to-refresh list with an empty-state view. CheckHomeworkPresenter owns the data and calls
 * back through ClassScoreView methods such as updateClass, setEmpty and setRefreshing. This
 * fragment toggles the views and shows error snackbars. Showing the fragment or resuming it
 * triggers further refreshes through the presenter.
 */
package com.valteza.student.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.base.BaseFragment;
import com.valteza.student.base.BaseFragmentActivity;
import com.valteza.student.diyview.HorizontalListView;
import com.valteza.student.entity.ClassEntity;
import com.valteza.student.presenter.CheckHomeworkPresenter;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.ClassScoreView;

public class NewQuestionFragment extends BaseFragment implements ClassScoreView, View.OnClickListener {

    /** 班级列表*/
    private HorizontalListView          classList;
    private CheckHomeworkPresenter      questionPresenter;
    /** 列表内容*/
    private PullToRefreshListView       listView;
    /** 空视图*/
    private View                        emptyView, topLine;
    private TextView                    emptyText;
    private ImageView                   emptyIcon;

    @Override
    public void setListeners() {
        // Demo data and locally stored answers are used only when MyApplication.sInitialized is
        // set and the settings say homework has been done. Otherwise the homework list is loaded.
        if(MyApplication.sInitialized && SettingsStore.getInstance().hasDoneHomework()){
            questionPresenter.showDemoData();
            questionPresenter.loadLocalAnswers();
        }else{
            questionPresenter.loadHomeworkList();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_question_layout;
    }

    @Override
    protected void bindViews(View view) {
        emptyText = (TextView)findView(view, R.id.empty_tv);
        emptyIcon = (ImageView)findView(view, R.id.empty_ico);
        classList = (HorizontalListView)findView(view, R.id.class_list);
        listView = (PullToRefreshListView)findView(view, R.id.homework_list);
        emptyView = findView(view, R.id.empty_list_view);
        topLine = findView(view, R.id.topline);
    }

    @Override
    protected void initViews() {
        questionPresenter.bindItemClick();
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        listView.setEmptyView(emptyView);
        classList.setHorizontalScrollBarEnabled(false);
        questionPresenter.setupListeners();
    }

    @Override
    public HorizontalListView getHorizontalListView() {
        return classList;
    }

    @Override
    public void updateClass(ClassEntity currentClass, int askCardId) {
        if(currentClass != null){

            // The loop finds the position of the class with the same ID. Later matches overwrite
            // earlier ones, and with no match selectedClassIndex keeps its previous value.
            for(int i=0;i<questionPresenter.getClassList().size();i++){
                if(currentClass.getClassID() == ((ClassEntity) questionPresenter.getClassList().get(i)).getClassID()){
                    questionPresenter.selectedClassIndex = i;
                }
            }
            questionPresenter.notifyClassAdapter();
            questionPresenter.setPendingHomework(askCardId);
            // When homework is already loaded, the existing data is refreshed; otherwise the list
            // is fetched.
            if (questionPresenter.getHomeworkCount() > 0) {
                questionPresenter.refreshHomework();
            } else {
                questionPresenter.loadHomeworkList();
            }
        }else{
            // 显示空view
            questionPresenter.showEmptyState();
        }
    }

    @Override
    public void setEmpty(boolean demo) {
        questionPresenter.updateHeader();
        // The demo path rebuilds the correct rate, answers and footer. Otherwise a failure
        // snackbar appears only when the page is visible and attached to an activity.
        if(demo){
            questionPresenter.updateCorrectRate(true);
            questionPresenter.onCorrectRateReady();
            questionPresenter.refreshAnswerAdapter();
            questionPresenter.refreshFooter();
        }else if(!isHidden() && getBaseActivity() != null){
            getBaseActivity().showSnackbar("获取数据失败");
        }
    }

    @Override
    public void setRefreshing(boolean success) {
        questionPresenter.updateHeader();
        if(success){
            questionPresenter.refreshHomework();
            // The class strip is shown only when the presenter's class list is non-null and
            // non-empty.
            if(questionPresenter.getClassList() != null && questionPresenter.getClassList().size() > 0){
                classList.setVisibility(View.VISIBLE);
            }else{
                classList.setVisibility(View.GONE);
            }

        }else{
            BaseFragmentActivity activity = getBaseActivity();
            // The fragment may already be detached when the result arrives; returning early avoids
            // touching a null activity.
            if(activity == null){
                return;
            }
            if(!isHidden()){
                activity.showSnackbar("获取作业失败");
            }
            classList.setVisibility(View.GONE);
            activity.dismissProgressDialog();
        }
    }

    @Override
    public ImageView getImageView() {
        return emptyIcon;
    }

    @Override
    public TextView getTextView() {
        return emptyText;
    }

    @Override
    public boolean isSelected() {
        // "Selected" means not hidden, because sibling pages are switched by show and hide.
        return !isHidden();
    }

    public void refreshClassList(){
        if(questionPresenter != null){
            questionPresenter.notifyClassAdapter();
        }
    }

    @Override
    public View getTopLine() {
        return topLine;
    }

    @Override
    public BaseFragmentActivity getBaseActivity() {
        return super.getBaseActivity();
    }

    @Override
    public NewCheckHomeworkFragment getHomeworkFragment() {
        // The cast assumes the parent is a NewCheckHomeworkFragment. Any other parent throws a
        // ClassCastException.
        return (NewCheckHomeworkFragment)getParentFragment();
    }

    @Override
    public PullToRefreshListView getListView() {
        return listView;
    }

    @Override
    public void onClick(View v) {
        questionPresenter.onClick(v);
    }

    public void showEmptyList() {
        if(questionPresenter != null){
            questionPresenter.loadHomeworkList();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the page is shown again, the presenter refreshes. Hiding it does nothing.
        if(!hidden){
            questionPresenter.onResumeRefresh();
        }
    }

    public void refreshData(){
        if(questionPresenter != null){
            questionPresenter.resetData();
        }
    }

    public void reloadList() {
        questionPresenter.reloadDetail();

    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Student data is refreshed on every resume, in addition to the refresh that runs when the
        // page is shown.
        questionPresenter.refreshStudentData();
    }

    @Override
    protected void initData() {
        questionPresenter = new CheckHomeworkPresenter(this);
    }

}

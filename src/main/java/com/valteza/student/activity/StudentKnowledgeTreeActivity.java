/*
 * Shows a three-level knowledge tree as three horizontal rows, lets the user narrow the lower rows
 * by tapping, and opens a details page for a level-three item. initData2 reads the launch extras,
 * initViews creates the presenter and the three backing lists, and loadData3 looks up the views.
 * When an entity was passed in, onViewsReady asks the presenter for data. setKnowledgeData stores
 * the tree and fills the rows. Taps come back through onItemAction, which refills the same three
 * lists and the selected-index fields before giving the adapters to the rows again.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.adapter.KnowledgeAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.datamodel.StudentKnowledgeData;
import com.valteza.student.diyview.MyHorizontalScrollView;
import com.valteza.student.entity.StudentKnowledgeEntity;
import com.valteza.student.presenter.KnowledgePresenter;
import com.valteza.student.view.KnowledgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择知识点树状图 页面
 */

public class StudentKnowledgeTreeActivity extends BaseActivity implements KnowledgeView, KnowledgeAdapter.OnItemActionListener, View.OnClickListener {
    private PopupWindow popupWindow;

    private KnowledgePresenter presenter;

    /**
     * Read from the "ClassID" extra; sent on to the details page as "classID" and also what
     * getLevel returns.
     */
    private int classId;

    /**
     * Read from the "TimeScope" extra; sent on to the details page and also what getStudentName
     * returns.
     */
    private String timeScope;

    /**
     * Read from the "KnowledgeLevel" extra; 1 makes loadTreeViews select only in row one, any
     * other value is passed to findKnowledgePath. getProgress returns it.
     */
    private int knowledgeLevel;

    private int subjectId;
    //布局控件
    private TextView titleText;
    private RelativeLayout backButton, otherButton;
    private ImageView otherIcon;
    private TextView otherTitleText;
    private View topLine;
    //树状图控件
    private MyHorizontalScrollView levelOneView, levelTwoView, levelThreeView;

    private KnowledgeAdapter levelOneAdapter, levelTwoAdapter, levelThreeAdapter;

    private List<StudentKnowledgeEntity> levelOneList, levelTwoList, levelThreeList;

    private StudentKnowledgeData knowledgeData;
    //默认选中编号
    private int selectedLevelOne = -1, selectedLevelTwo = -1, selectedLevelThree = -1;
    //传入的知识点实体
    private StudentKnowledgeEntity selectedEntity;

    /**
     * 页面跳转
     */
    private void openKnowledgeDetails(int index, StudentKnowledgeEntity entity) {
        // The keys here differ in case from the ones initData2 reads ("classID" against
        // "ClassID"), so the details page must read these exact spellings.
        Bundle bundle = new Bundle();
        bundle.putSerializable("StudentKnowledgeEntity", entity);
        bundle.putInt("knowledgeLevel", index);
        bundle.putInt("classID", classId);
        bundle.putString("timeScope", timeScope);
        bundle.putString("From", "StudentKnowledgeTreeActivity");
        bundle.putInt("SubjectId", subjectId);
        openActivity(KnowledgeDetailsActivity.class, bundle);
    }

    /**
     * 将选中的item滚动到可见位置
     */
    private void scrollToPosition(final MyHorizontalScrollView scrollView, final int selectedIndex) {
        // Posted so it runs after layout, when the children have real widths. The offset is the
        // first child's width times the index, which assumes equal-width items; for example, a
        // width of 120 and index 3 scroll to 360.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout linearLayout = (LinearLayout) scrollView.getChildAt(0);
                if (null == linearLayout || linearLayout.getChildCount() == 0) {
                    return;
                }
                scrollView.smoothScrollTo(
                        linearLayout.getChildAt(0).getWidth() * selectedIndex,
                        0);
            }
        });
    }

    /**
     * 设置被选中项
     */
    private void selectItem(int selectIndex, MyHorizontalScrollView scrollView, KnowledgeAdapter adapter) {
        // Marks the new index, then hands the adapter back to the row so its items are drawn again
        // with the new selection.
        adapter.setSelectedIndex(selectIndex);
        adapter.notifyDataSetChanged();
        scrollView.initDatas(adapter);

    }

    /**
     * 刷新知识点
     */
    private void loadTreeViews() {
        // Run on the UI thread so that the list and view changes happen there, whichever thread
        // supplied the data.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The lists are appended to without clearing, so this expects them to be empty. In
                // the level-one case, row two keeps index -1 and row three is filled from
                // presenter.flattenLevel3List over all level-two items of the chosen level-one
                // item.
                if (knowledgeLevel == 1) {
                    //寻找选中的第一级知识点
                    selectedLevelOne = presenter.indexOfKnowledge(knowledgeData.getKnowledgeTree().getLevel1List());
                    //第一级知识点集合
                    levelOneList.addAll(knowledgeData.getKnowledgeTree().getLevel1List());
                    //第二级知识点集合
                    levelTwoList.addAll(knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevelOne).getLevel2List());
                    //第三级知识点集合
                    levelThreeList.addAll(presenter.flattenLevel3List(levelTwoList));
                } else {
                    //判断所在tree路径
                    int[] paths = presenter.findKnowledgePath(knowledgeData.getKnowledgeTree().getLevel1List(), knowledgeLevel);
                    selectedLevelOne = paths[0];
                    selectedLevelTwo = paths[1];
                    selectedLevelThree = paths[2];
                    //第一级知识点集合
                    levelOneList.addAll(knowledgeData.getKnowledgeTree().getLevel1List());
                    //第二级知识点集合
                    levelTwoList.addAll(knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevelOne).getLevel2List());
                    //第三级知识点集合
                    levelThreeList.addAll(knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevelOne).getLevel2List().get(selectedLevelTwo).getLevel3List());
                }

                //设置adapter
                levelOneAdapter = new KnowledgeAdapter(getContext(), levelOneList, selectedLevelOne, 1, StudentKnowledgeTreeActivity.this);
                levelTwoAdapter = new KnowledgeAdapter(getContext(), levelTwoList, selectedLevelTwo, 2, StudentKnowledgeTreeActivity.this);
                levelThreeAdapter = new KnowledgeAdapter(getContext(), levelThreeList, selectedLevelThree, 3, StudentKnowledgeTreeActivity.this);

                //初始化数据
                levelOneView.initDatas(levelOneAdapter);
                levelTwoView.initDatas(levelTwoAdapter);
                levelThreeView.initDatas(levelThreeAdapter);

                // Brings each preselected item into view once the rows are laid out.
                scrollToPosition(levelOneView, selectedLevelOne);
                scrollToPosition(levelTwoView, selectedLevelTwo);
                scrollToPosition(levelThreeView, selectedLevelThree);


            }
        });
    }

    @Override
    public String getStudentName() {
        return timeScope;
    }

    @Override
    public void onViewsReady() {
        // Data is requested only when a knowledge entity came in through the intent.
        if (null != selectedEntity)
            presenter.requestKnowledge();
    }

    @Override
    protected void initViews() {
        presenter = new KnowledgePresenter(this);
        levelOneList = new ArrayList<>();
        levelTwoList = new ArrayList<>();
        levelThreeList = new ArrayList<>();
    }

    /**
     * 初始化
     */
    @Override
    protected void loadData3() {
        levelOneView = (MyHorizontalScrollView) findView(R.id.show_tree_list_one);
        levelTwoView = (MyHorizontalScrollView) findView(R.id.show_tree_list_two);
        levelThreeView = (MyHorizontalScrollView) findView(R.id.show_tree_list_three);
        //布局控件
        titleText = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        otherIcon = (ImageView) findView(R.id.common_other_ico);
        otherButton = (RelativeLayout) findView(R.id.common_other_btn);
        otherTitleText = (TextView) findView(R.id.common_other_tv);
        topLine = findView(R.id.top_line);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    public void onItemAction(int position, int level, View itemView) {
        // The tapped row view carries its entity as its tag; this entity is what the details page
        // receives.
        StudentKnowledgeEntity entity = (StudentKnowledgeEntity) itemView.getTag();

        // A new level-one choice resets both lower selections to -1, and row three again shows the
        // flattened level-three items of every level-two child.
        if (level == 1) {
            //如果选择  !=  已经选中
            if (position != levelOneAdapter.getSelectedIndex()) {
                //设置选中
                selectItem(position, levelOneView, levelOneAdapter);
                selectedLevelOne = position;
                selectedLevelTwo = -1;
                selectedLevelThree = -1;
                //清理数据
                levelTwoList.clear();
                levelThreeList.clear();
                //将新的数据输入
                levelTwoList.addAll(knowledgeData.getKnowledgeTree().getLevel1List().get(selectedLevelOne).getLevel2List());
                levelThreeList.addAll(presenter.flattenLevel3List(levelTwoList));
                //刷新二、三级界面
                levelTwoAdapter.setSelectedIndex(selectedLevelTwo);
                levelThreeAdapter.setSelectedIndex(selectedLevelThree);
                levelTwoView.initDatas(levelTwoAdapter);
                levelThreeView.initDatas(levelThreeAdapter);
            }
        } else if (level == 2) {
            // Ignored when the item is already selected or when the level-one item has a single
            // level-two child. In that case the flattened row three already holds exactly that
            // child's items.
            if (position != levelTwoAdapter.getSelectedIndex() && knowledgeData.getKnowledgeTree()
                    .getLevel1List().get(selectedLevelOne).getLevel2List().size() != 1) {
                //设置选中
                selectItem(position, levelTwoView, levelTwoAdapter);
                selectedLevelTwo = position;
                selectedLevelThree = -1;

                //清理数据
                levelThreeList.clear();
                levelThreeList.addAll(knowledgeData.getKnowledgeTree()
                        .getLevel1List().get(selectedLevelOne).getLevel2List().get(selectedLevelTwo).getLevel3List());
                levelThreeAdapter.setSelectedIndex(selectedLevelThree);
                levelThreeView.initDatas(levelThreeAdapter);
            }
        } else if (level == 3) {
            // A tap on the already selected level-three item only opens details. Any other tap
            // also moves the selection.
            if (position == levelThreeAdapter.getSelectedIndex()) {
                openKnowledgeDetails(level, entity);
            } else {
                //跳转至详情，并更新选中状态
                openKnowledgeDetails(level, entity);
                selectItem(position, levelThreeView, levelThreeAdapter);
                selectedLevelThree = position;
                // With no level-two item chosen, row three holds the flattened items, so the
                // tapped position is not an index within any single level-two item. findLevel3Path
                // looks up the item's ID instead. For example, a result of [1, 1] selects the
                // second level-two item, narrows row three to that item's children, and marks the
                // second of them.
                if (selectedLevelTwo == -1) {
                    //寻找level2
                    int[] selectLevelTwoAndThree = presenter.findLevel3Path(knowledgeData.getKnowledgeTree()
                            .getLevel1List().get(selectedLevelOne).getLevel2List(), entity.getKnowledgeID());
                    //更新level2状态
                    selectedLevelTwo = selectLevelTwoAndThree[0];
                    levelTwoAdapter.setSelectedIndex(selectedLevelTwo);
                    levelTwoView.initDatas(levelTwoAdapter);
                    //更新level3 重新赋予list和其状态
                    selectedLevelThree = selectLevelTwoAndThree[1];
                    levelThreeList.clear();
                    levelThreeList.addAll(knowledgeData.getKnowledgeTree()
                            .getLevel1List().get(selectedLevelOne).getLevel2List().get(selectedLevelTwo).getLevel3List());
                    levelThreeAdapter.setSelectedIndex(selectedLevelThree);
                    levelThreeView.initDatas(levelThreeAdapter);
                }
            }
        }
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // Sets up the shared header with its title, a visible back button, and the other button,
        // icon and text hidden.
        titleText.setText(getString(R.string.selected_knowledge));
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.INVISIBLE);
        otherIcon.setVisibility(View.INVISIBLE);
        otherTitleText.setVisibility(View.GONE);
        otherTitleText.setText(R.string.i_want_to_feedback);
    }

    @Override
    public StudentKnowledgeEntity getKnowledgeEntity() {
        return selectedEntity;
    }

    @Override
    public View getRootView() {
        // The top line view is handed out as the root view.
        return topLine;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public int getLevel() {
        return classId;
    }

    @Override
    public StudentKnowledgeData getData() {
        return knowledgeData;
    }

    @Override
    public void setKnowledgeData(StudentKnowledgeData bigData) {
        this.knowledgeData = bigData;
        loadTreeViews();
    }

    @Override
    public int getProgress() {
        return knowledgeLevel;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            // Back closes the page. The other button opens feedback with a Base64 screen capture
            // from the presenter under "PhotoUrl".
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.common_other_btn:
                Bundle bundle = new Bundle();
                bundle.putString("PhotoUrl", presenter.captureScreenBase64(this));
                openActivity(FeedbackActivity.class, bundle);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a popup is showing, the key is reported as unhandled and the base handling is
        // skipped, so the page does not close under it.
        if (null != popupWindow && popupWindow.isShowing()) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.show_konwle_tree_layout;
    }

    @Override
    protected void initData2() {
        // All launch values sit in a Bundle under "data". If it is absent, the fields keep their
        // defaults (null entity, 0 for the ints, null timeScope).
        Bundle bundle2 = getIntent().getBundleExtra("data");
        if (null != bundle2) {
            selectedEntity = (StudentKnowledgeEntity) bundle2.getSerializable("StudentKnowledgeEntity");
            classId = bundle2.getInt("ClassID");
            knowledgeLevel = bundle2.getInt("KnowledgeLevel");
            timeScope = bundle2.getString("TimeScope");
            subjectId = bundle2.getInt("SubjectId");
        }

    }

    @Override
    protected View getSnackbarView() {
        // Snackbars are anchored to the title text view.
        return titleText;
    }
}

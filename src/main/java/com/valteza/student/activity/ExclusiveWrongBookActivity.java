/*
 * Builds a screen with a title bar, a pull-to-refresh scroll area, a question list and several
 * buttons, and hands its behaviour to an OrderListPresenter2. The activity implements
 * ScrollListView, so the presenter reaches the list, scroll view, root and empty-text views
 * through the getters here and calls refreshList to end a refresh. loadData3 must fill the view
 * fields before setListeners and afterInit dereference them. Every click reaches
 * presenter.handleClick, and the back key, restarts and resumes also notify the presenter.
 */
package com.valteza.student.activity;

import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.presenter.OrderListPresenter2;
import com.valteza.student.view.ScrollListView;

public class ExclusiveWrongBookActivity extends BaseActivity implements View.OnClickListener, ScrollListView {

    private RelativeLayout backButton;
    private RelativeLayout otherButton;
    private ImageView otherIcon;
    private TextView otherText;

    private TextView titleText;

    private ListView wrongQuestionList;

    private TextView subjectSelButton;
    private ImageView icon1, icon2, icon3;
    private TextView contentText;

    private TextView feedbackButton;


    private View topLine;

    private OrderListPresenter2 presenter;

    private PullToRefreshScrollView refreshLayout;

    /**
     * Ends the pull-to-refresh spinner only if it is still spinning, so a run queued after the
     * user or the presenter has already stopped it does nothing.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void refreshList() {
        // The 500 ms delay keeps the spinner visible for at least half a second; repeated calls
        // queue repeated runs, which the isRefreshing check makes harmless.
        refreshLayout.postDelayed(refreshRunnable, 500);
    }

    @Override
    public void onViewsReady() {
        presenter.setupPullRefresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.exlusive_wrong_book_layout;
    }


    @Override
    protected void initViews() {
        // The presenter receives this activity as its ScrollListView and reads views through its
        // getters, so those fields must be set before the presenter touches them.
        presenter = new OrderListPresenter2(this);
    }


    @Override
    protected void setListeners() {
        backButton.setOnClickListener(this);

        otherButton.setOnClickListener(this);
        icon1.setOnClickListener(this);
        icon2.setOnClickListener(this);
        icon3.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        subjectSelButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        presenter.bindListeners();
    }

    @Override
    protected void initData2() {

    }

    @Override
    protected void loadData3() {

        titleText = (TextView) findViewById(R.id.common_title_tv);
        backButton = (RelativeLayout) findViewById(R.id.common_back_btn);
        otherButton = (RelativeLayout) findViewById(R.id.common_other_btn);
        otherIcon = (ImageView) findViewById(R.id.common_other_ico);
        otherText = (TextView) findViewById(R.id.common_other_tv);
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.refresh_layout);
        icon1 = (ImageView) findViewById(R.id.wrong_book_show_icon1);
        icon2 = (ImageView) findViewById(R.id.wrong_book_show_icon2);
        icon3 = (ImageView) findViewById(R.id.wrong_book_show_icon3);
        contentText = (TextView) findViewById(R.id.exlusize_title_content);
        feedbackButton = (TextView) findViewById(R.id.not_send_feedback_btn);
        subjectSelButton = (TextView) findViewById(R.id.subject_sel_btn);

        topLine = findViewById(R.id.top_line);
        wrongQuestionList = (ListView) findViewById(R.id.wrong_question_book_list);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        backButton.setVisibility(View.VISIBLE);
        otherButton.setVisibility(View.VISIBLE);
        otherIcon.setVisibility(View.VISIBLE);
        titleText.setText(R.string.exclusice_wrong_question);
        otherText.setVisibility(View.GONE);


        otherIcon.setImageResource(R.drawable.order_manage_icon);

        // The string resource is parsed as HTML, so markup inside it is rendered as styled text
        // rather than shown literally.
        contentText.setText(Html.fromHtml(getResources().getString(R.string.exlusize_title_content)));
    }

    @Override
    public ListView getListView() {
        return wrongQuestionList;
    }


    @Override
    public PullToRefreshScrollView getScrollView() {
        return refreshLayout;
    }

    @Override
    public View getRootView() {
        // The thin top line view is what the presenter receives as its root view.
        return topLine;
    }

    /**
     * 处理页面点击事件
     */
    @Override
    public void onClick(View v) {
        presenter.handleClick(v);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The presenter is told about the exit, but the event still goes to super, so default back
        // handling is not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            presenter.exitOrderPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when returning from the stopped state, so orders are reloaded on
        // coming back but not on the first start.
        presenter.loadOrders();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.reportPageView();
    }

    @Override
    public TextView getEmptyText() {
        // The subject selection button doubles as the empty-state text view handed to the
        // presenter.
        return subjectSelButton;
    }

    @Override
    protected View getSnackbarView() {
        return titleText;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }
}

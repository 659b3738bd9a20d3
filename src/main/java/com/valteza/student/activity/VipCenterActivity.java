/*
 * Membership center screen acting as the ScrollHomeView for VipPresenter. initViews creates the
 * presenter, and loadData3 finds the views and then asks the presenter to find its own. Listener
 * setup, view binding, clicks, the back key, new Intents and resumes are all delegated to the
 * presenter. Subjects load once the views are ready, and goods are requested again on every
 * resume. The getters map role names onto fields with other names, so each role the presenter
 * fills depends on this mapping.
 */
package com.valteza.student.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.diyview.MyNewHorizontalScrollView;
import com.valteza.student.presenter.VipPresenter;
import com.valteza.student.view.ScrollHomeView;

public class VipCenterActivity extends BaseActivity implements ScrollHomeView,
        View.OnClickListener {
    private View topLine;
    private ImageView photoView, vipIconView;
    private LinearLayout centerLayout;

    private VipPresenter presenter;
    private MyNewHorizontalScrollView goodsList;

    private TextView titleView;
    private PullToRefreshScrollView scrollView;
    private LinearLayout topLayout;
    private TextView vipNameView, vipTypeView, vipEndTimeView,rightSubView;

    private View showStateButton;

    @Override
    protected int getLayoutId() {
        return R.layout.vip_center_layout;
    }

    @Override
    public void onViewsReady() {
        this.presenter.loadSubjects();
    }

    @Override
    protected void initViews() {
        // The presenter must exist before loadData3 and setListeners, since both call it.
        presenter = new VipPresenter(this);
    }

    @Override
    protected void setListeners() {
        presenter.bindListeners();
    }


    @Override
    protected void initData2() {

    }

    @Override
    protected void loadData3() {
        topLine = this.findView(R.id.top_line);
        photoView = (ImageView) this.findView(R.id.photo_ico);
        centerLayout = (LinearLayout) this.findView(R.id.center_ll);

        goodsList = (MyNewHorizontalScrollView) this.findView(R.id.goods_list);

        titleView = (TextView) this.findView(R.id.title_top_tv);
        rightSubView=(TextView)this.findView(R.id.right_sub_tv);
        scrollView = (PullToRefreshScrollView) this.findView(R.id.scrollView_big);

        topLayout=(LinearLayout) this.findView(R.id.top_ll);

        vipIconView = (ImageView) this.findView(R.id.vip_ico);
        vipNameView = (TextView) this.findView(R.id.vip_name_tv);
        vipTypeView = (TextView) this.findView(R.id.vip_type_tv);
        vipEndTimeView = (TextView) this.findView(R.id.vip_end_time_tv);

        showStateButton = this.findView(R.id.show_vip_state_btn);

        // Called last so this activity's fields are set before the presenter can read them through
        // the getters.
        presenter.findViews();
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // Hides the goods strip's horizontal scroll bar before the presenter binds the member
        // view.
        goodsList.setHorizontalScrollBarEnabled(false);
        presenter.bindVipView();
    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public ImageView getIcon() {
        return photoView;
    }

    /**
     * Role mapping: name is the title text, score is the member name, time is the member type and
     * description is the end time.
     */
    @Override
    public TextView getNameText() {
        return titleView;
    }

    @Override
    public TextView getScoreText() {
        return vipNameView;
    }

    @Override
    public TextView getTimeText() {
        return vipTypeView;
    }

    @Override
    public TextView getDescText() {
        return vipEndTimeView;
    }

    @Override
    public MyNewHorizontalScrollView getHorizontalScroll() {
        return goodsList;
    }

    @Override
    public LinearLayout getContainer() {
        return centerLayout;
    }

    /**
     * Arrow is the member icon, tab layout is the top bar, the plain view is the top line, header
     * is the show-state button and status is the right sub text.
     */
    @Override
    public ImageView getArrow() {
        return vipIconView;
    }

    @Override
    public LinearLayout getTabLayout() {
        return topLayout;
    }

    @Override
    public PullToRefreshScrollView getScrollView() {
        return scrollView;
    }

    @Override
    public View getView() {
        return topLine;
    }

    @Override
    public View getHeaderView() {
        return showStateButton;
    }

    @Override
    public TextView getStatusText() {
        return rightSubView;
    }

    @Override
    public void onClick(View view) {
        presenter.onClick(view);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The presenter handles back first, then the key still reaches super.
            presenter.finishOrGoMain();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The returning Intent goes straight to the presenter; getIntent() is not updated here.
        presenter.handlePayReturn(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Goods are requested on every resume, not only on the first.
        presenter.requestGoods();
    }
}

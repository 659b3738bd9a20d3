/*
 * Shows the student's "Me" screen: a user card and a class-manager card sized as shares of the
 * screen height, entry cards for the wrong-question book and VIP, a product list, and
 * pull-to-refresh. The activity mostly holds views and hands them to MePresenter2 through the
 * ProductListView getters, and it implements that interface's callbacks, such as setProducts,
 * showEmpty and onViewsReady. initViews must create the presenter and adapter before setListeners
 * and loadData3 use them, and loadData3 must bind every view before setListeners and afterInit
 * touch them. Refreshes are posted to a main-thread Handler, and static flags on MyApplication
 * decide which reloads onResume performs.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valteza.student.MyApplication;
import com.valteza.student.R;
import com.valteza.student.adapter.ProductAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.diyview.MyListView;
import com.valteza.student.entity.ProductEntity;
import com.valteza.student.entity.StudentEntity;
import com.valteza.student.presenter.MePresenter2;
import com.valteza.student.util.ScreenUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.view.ProductListView;

import java.util.ArrayList;
import java.util.List;

public class NewMeActivity extends BaseActivity implements ProductListView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ProductAdapter.OnProductClickListener {
    private RelativeLayout backBtn; //返回按钮
    private View otherBtn; //其他按钮
    private TextView titleTv; //标题
    private LinearLayout bottomBigLl; //底部容器线型布局
    private View photoBottomLine; //账号－底部的线
    private View aboutBtn; //关于－按钮
    private View feedbackBtn; //反馈－按钮
    private View serviceBtn; //客服／投诉－按钮
    private ImageView helperNewIco; //使用帮助－new ico 标识 显示
    private View helperLl; //使用帮助－线性布局
    private LinearLayout topBigLl; //顶部容器（用户信息卡片）
    private View userDetailsBtn; //用户信息卡片－资料详情按钮
    private ImageView headPhotoIco; //用户信息卡片－头像
    private TextView userNameTv; //用户信息卡片－用户昵称
    private LinearLayout classListLl; //用户信息卡片－班级列表线性布局
    private ImageView vipIco; //用户信息卡片－ VIP 图标
    private TextView vipTypeTv; //用户信息卡片－VIP 类型
    private TextView vipDateTv; //用户信息卡片－VIP 过期时间
    private MyListView classList; //用户信息卡片－班级列表View
    private SwipeRefreshLayout refreshView; //下拉刷新控制器
    private View userSettingBtn; //账号设置－按钮
    private View wrongQuestionBookBtn; //错题本-卡片按钮
    private View vipCenterBtn; //我的VIP－卡片按钮
    private LinearLayout classManagerLl; //班级管理-卡片按钮
    private TextView wrongQuestionBookDateTv; //错题本－过期时间-显示

    /**
     * Separator lines that updateEntryVisibility shows or hides together with their entries;
     * allTradeSubline stays visible while any of the three entries is shown.
     */
    private View vipSubline;
    private View allTradeSubline;
    private View wrongBookSubline;
    private View tradeListSubline;
    private LinearLayout wechatShareLl;
    private TextView accountInfoTv;

    /**
     * Created while the activity is constructed on the UI thread, so runnables posted here run on
     * the UI thread.
     */
    private Handler handler = new Handler();
    private MePresenter2 mePresenter;
    private ListView productListView;
    private ProductAdapter productAdapter;
    /**
     * Starts empty so the adapter has a list before any data arrives; setProducts replaces this
     * reference.
     */
    private List<ProductEntity> products = new ArrayList<>();

    @Override
    protected void initViews() {
        // The presenter and adapter are built here because setListeners and loadData3 both
        // dereference them, so this method has to run before either of them.
        mePresenter = new MePresenter2(this);
        productAdapter = new ProductAdapter(this,products);
    }

    @Override
    protected void setListeners() {
        // Every view used here is bound in loadData3, which must have run first, or these calls
        // throw a NullPointerException.
        backBtn.setOnClickListener(this);
        helperLl.setOnClickListener(this);
        aboutBtn.setOnClickListener(this);
        serviceBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        userDetailsBtn.setOnClickListener(this);
        classManagerLl.setOnClickListener(this);
        userSettingBtn.setOnClickListener(this);
        refreshView.setOnRefreshListener(this);
        vipCenterBtn.setOnClickListener(this);
        wrongQuestionBookBtn.setOnClickListener(this);
        productAdapter.setItemClickListener(this);
        wechatShareLl.setOnClickListener(this);

        // The presenter attaches its own listeners only after the activity's listeners are in
        // place.
        mePresenter.bindListeners();
    }

    @Override
    protected void loadData3() {
        // All views are bound here, before setListeners and afterInit, which dereference these
        // fields.
        backBtn = (RelativeLayout) findView(R.id.common_back_btn); //返回按钮
        otherBtn = findView(R.id.common_other_btn); //其他按钮
        titleTv = (TextView) findView(R.id.common_title_tv); //标题
        bottomBigLl = (LinearLayout) findView(R.id.bottom_big); //底部容器线型布局
        photoBottomLine = findView(R.id.photo_bottom_line); //账号－底部的线
        topBigLl = (LinearLayout) findView(R.id.top_big); //顶部线型布局容器
        //设置顶部容器的高度
        ViewGroup.LayoutParams layoutParams = topBigLl.getLayoutParams();
        // The top card takes 24% of the screen height: for example, 1920 px gives 460.8, and the
        // int cast truncates it to 460 px.
        double height = ScreenUtils.getScreenHeight(this) * 0.24;
        layoutParams.height = (int) height;
        topBigLl.setLayoutParams(layoutParams);
        classManagerLl = (LinearLayout) findView(R.id.me_class_manager); //班级管理
        //设置班级管理的高度
        layoutParams = classManagerLl.getLayoutParams();
        // The class-manager card is 12.2% of the screen height: 1920 px gives 234.24, which is
        // cast to 234 px.
        height = ScreenUtils.getScreenHeight(this) * 0.122;
        layoutParams.height = (int) height;
        classManagerLl.setLayoutParams(layoutParams);
        aboutBtn = findView(R.id.me_about_btn); //关于--按钮
        feedbackBtn = findView(R.id.me_feedback_btn); //反馈--按钮
        serviceBtn = findView(R.id.me_service_btn); //投诉--按钮
        helperNewIco = (ImageView) findView(R.id.me_helper_new); //使用帮助－new ico 标识 显示
        helperLl = findView(R.id.me_helper_ll); //使用帮助－线性布局
        userDetailsBtn = findView(R.id.user_details_btn); //用户信息卡片－资料详情按钮
        headPhotoIco = (ImageView) findView(R.id.head_photo_ico); //用户信息卡片－头像
        userNameTv = (TextView) findView(R.id.me_user_name_tv); //用户信息卡片－用户昵称
        classListLl = (LinearLayout) findView(R.id.class_list_ll); //用户信息卡片－班级列表线性布局
        vipIco = (ImageView) findView(R.id.vip_ico); //用户信息卡片－ VIP 图标
        vipTypeTv = (TextView) findView(R.id.vip_type_tv); //用户信息卡片－VIP 类型
        vipDateTv = (TextView) findView(R.id.vip_date_tv); //用户信息卡片－VIP 过期时间
        vipCenterBtn = findView(R.id.vip_center_btn);
        classList = (MyListView) findView(R.id.class_list); //用户信息卡片－班级列表View
        refreshView = (SwipeRefreshLayout) findView(R.id.refresh_view); //下拉刷新控制器
        userSettingBtn = findView(R.id.user_setting_btn); //账号设置－按钮
        wrongQuestionBookDateTv = (TextView) findView(R.id.wrong_question_book_date_tv);
        wrongQuestionBookBtn = findView(R.id.wrong_question_book_btn);
        productListView = (ListView) findView(R.id.product_list_view);
        tradeListSubline = findView(R.id.tradelist_subline);
        vipSubline = findView(R.id.vip_subline);
        wrongBookSubline = findView(R.id.wrong_book_subline);
        allTradeSubline = findView(R.id.all_trade_subline);
        wechatShareLl = (LinearLayout) findView(R.id.wechat_share_ll);
        accountInfoTv = (TextView) findView(R.id.acount_info_tv);

        // Called after every view is bound, so the presenter can reach them through the getters
        // below.
        mePresenter.bindAdapter();
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        //设置标题
        titleTv.setText("我的");
        otherBtn.setVisibility(View.INVISIBLE); //其他按钮不可见
        backBtn.setVisibility(View.VISIBLE); //返回按钮可见
        super.afterInit();
        //设置下拉刷新控制器的颜色
        refreshView.setColorSchemeResources(android.R.color.holo_green_light,
                android.R.color.holo_red_light);

        SettingsStore settings = SettingsStore.getInstance();
        // The "new" badge on the help entry stays visible until SettingsStore records that the
        // help has been read.
        if (settings.hasReadHelper()) {
            helperNewIco.setVisibility(View.INVISIBLE);
        } else {
            helperNewIco.setVisibility(View.VISIBLE);
        }

        // The adapter is attached only here, after loadData3 has found productListView.
        productListView.setAdapter(productAdapter);

        refreshData();
    }

    @Override
    protected void initData2() {

    }

    /**
     * Posts to the handler so that the presenter's UI refresh and VIP-expiry display run on the UI
     * thread after the current message; the null check makes a call before initViews do nothing.
     */
    public void refreshData(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(mePresenter != null){
                    mePresenter.refreshUi();
                    mePresenter.showVipExpiry();
                }
            }
        });

    }

    /**
     * Redraws the user card from the student the application holds; does nothing before the
     * presenter exists.
     */
    public void refreshStudent(){
        if(mePresenter != null){
            mePresenter.showUserInfo(app.getStudent());
        }
    }

    /**
     * Shows or hides each optional entry with its separator according to SettingsStore flags; if
     * anything throws, the stack trace is printed and only the changes already applied stay in
     * effect.
     */
    public void updateEntryVisibility(){
        try{
            SettingsStore settings = SettingsStore.getInstance();

            if(settings.isShowWrongBook()){
                wrongBookSubline.setVisibility(View.VISIBLE);
                wrongQuestionBookBtn.setVisibility(View.VISIBLE);
            }else{
                wrongBookSubline.setVisibility(View.GONE);
                wrongQuestionBookBtn.setVisibility(View.GONE);
            }

            if(settings.isShowVip()){
                vipSubline.setVisibility(View.VISIBLE);
                vipCenterBtn.setVisibility(View.VISIBLE);
            }else{
                vipSubline.setVisibility(View.GONE);
                vipCenterBtn.setVisibility(View.GONE);
            }

            if(settings.isShowTradeList()){
                tradeListSubline.setVisibility(View.VISIBLE);
                productListView.setVisibility(View.VISIBLE);
            }else{
                tradeListSubline.setVisibility(View.GONE);
                productListView.setVisibility(View.GONE);
            }

            // The shared separator follows whether any entry is shown: VIP on with the rest off
            // still shows it, and all three off hides it.
            if(settings.isShowTradeList() || settings.isShowWrongBook() || settings.isShowVip()){
                allTradeSubline.setVisibility(View.VISIBLE);
            }else{
                allTradeSubline.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_me_layout;
    }

    @Override
    protected View getSnackbarView() {
        return titleTv;
    }

    /**
     * These getters expose views under generic names for the presenter, and the names do not
     * describe the views: getTitleText returns the user-name text, not the title.
     */
    @Override
    public TextView getTitleText() {
        return userNameTv;
    }

    @Override
    public ImageView getImageView1() {
        return helperNewIco;
    }

    @Override
    public ImageView getImageView2() {
        return headPhotoIco;
    }

    @Override
    public ImageView getImageView3() {
        return vipIco;
    }

    @Override
    public View getView1() {
        return photoBottomLine;
    }

    @Override
    public ListView getListView() {
        return classList;
    }

    @Override
    public View getView2() {
        return classListLl;
    }

    @Override
    public View getView3() {
        return classManagerLl;
    }

    @Override
    public TextView getTextView1() {
        return vipDateTv;
    }

    @Override
    public TextView getTextView2() {
        return wrongQuestionBookDateTv;
    }

    @Override
    public TextView getTextView3() {
        return vipTypeTv;
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void setProducts(List<ProductEntity> products)
    {
        // Stores the new list as the activity's reference and gives the same list to the adapter
        // before notifying it to redraw.
        this.products = products;
        productAdapter.setProducts(products);
        productAdapter.notifyDataSetChanged();

    }

    /**
     * Stops the refresh spinner 500 ms later; stopRefreshTask does nothing if refreshing has
     * already ended.
     */
    @Override
    public void showEmpty() {
        //恢复刷新图标
        refreshView.postDelayed(stopRefreshTask, 500);
    }

    @Override
    public void onViewsReady() {
        // Starts the telephone and product-list requests before the account line is filled.
        if(mePresenter != null){
            mePresenter.requestTelephone();
            mePresenter.requestProductList();
        }
        try{

            if(app.getStudent() != null){
                // Round-trips whatever app.getStudent returns through fastjson so that it becomes
                // a StudentEntity.
                StudentEntity student = JSON.parseObject(JSON.toJSONString(app
                        .getStudent()),StudentEntity.class);
                // If parsing gives null, the account line is hidden; if no student is stored at
                // all, the line is left untouched.
                if(student != null){
                    accountInfoTv.setText("微博士账号：" + student.getMobile());
                }else{
                    accountInfoTv.setVisibility(View.GONE);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Entry visibility is applied 800 ms later, on the UI handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateEntryVisibility();
            }
        },800);
    }

    @Override
    public void onClick(View view) {
        // The presenter sees every click first; the back button also closes this screen here.
        mePresenter.handleClick(view);

        //当按钮点击判断 当前按钮是那个
        switch (view.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
        }
    }

    /**
     * Reloads the profile and ends the spinner after 3.5 s, whether or not the reload has finished
     * by then.
     */
    @Override
    public void onRefresh() {
        mePresenter.reloadProfile();
        //刷新3.5秒后取消刷新
        refreshView.postDelayed(stopRefreshTask, 3500);
    }

    /**
     * Shared by showEmpty and onRefresh; the isRefreshing check makes a second or late run
     * harmless.
     */
    private Runnable stopRefreshTask = new Runnable() {
        public void run() {
            //针对下拉刷新
            if (refreshView != null && refreshView.isRefreshing()) {
                //SwipeRefreshLayout停止刷新
                refreshView.setRefreshing(false);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        super.onResume();

        mePresenter.openStudyReport();

        // sPopupShowing makes this resume redo the full refresh and the account line once, then
        // clears the flag so later resumes skip them.
        if(MyApplication.sPopupShowing){
            refreshData();

            try{
                if(app.getStudent() != null){
                    StudentEntity student = JSON.parseObject(JSON.toJSONString(app
                            .getStudent()),StudentEntity.class);
                    if(student != null){
                        accountInfoTv.setText("微博士账号：" + student.getMobile());
                    }else{
                        accountInfoTv.setVisibility(View.GONE);
                    }
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            MyApplication.sPopupShowing = false;
        }

        // sAppActive triggers one user-card redraw and is then reset, so it fires once for each
        // time the flag is set.
        if(MyApplication.sAppActive){
            refreshStudent();
            MyApplication.sAppActive = false;
        }
    }

    @Override
    public void onProductClick(ProductEntity product) {
        // Opens the web-view screen with the chosen product serialized in the bundle and ShowType
        // set to 3.
        Bundle bundle = new Bundle();
        bundle.putSerializable("productEntity", product);
        bundle.putInt("ShowType", 3);
        openActivity(CommonWebViewActivity.class, bundle);
    }
}

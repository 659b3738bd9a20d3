/*
 * Runs the payment screen for one of two order types, a VIP plan or a wrong-question book, chosen
 * by the "orderType" value in the launching intent's "data" bundle. initData2 reads that type and
 * the matching entity, loadData3 looks up the views, and afterInit shows or hides the
 * type-specific views before asking PayPresenter to refresh the pay details. The presenter reaches
 * the views and entities through the GoodsOrderView getters, each of which returns one fixed
 * field. A result receiver is registered in setListeners and unregistered in onDestroy. The order
 * request for the current type is repeated in every onResume.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.GoodsEntity;
import com.valteza.student.entity.OrderItemEntity;
import com.valteza.student.presenter.PayPresenter;
import com.valteza.student.view.GoodsOrderView;

public class PayActivity extends BaseActivity
        implements GoodsOrderView, View.OnClickListener {
    /**
     * Values of the bundle's "orderType" int; they also pick which entity field is filled and
     * which views are visible.
     */
    public static final int TYPE_VIP = 0;//开通VIP
    public static final int TYPE_WRONG_BOOK = 1;//开通专属错题本
    private TextView titleView;
    private RelativeLayout backButton;//返回按钮
    private PayPresenter presenter;
    private ImageView alipayIcon,wechatIcon;//支付包图标、微信图标
    private TextView topTitleView,bottomTitleView,moneyView,commodityView,tradeContentView,sendDecView;//订单的金额、订单内容
    private View topLine;
    /**
     * Stays TYPE_VIP unless the bundle supplies another value.
     */
    private int orderType=TYPE_VIP;//订单类型
    /**
     * Filled only when orderType is TYPE_VIP, so it stays null for wrong-book orders.
     */
    private GoodsEntity goods;//VIP订单
    /**
     * Filled only when orderType is TYPE_WRONG_BOOK, otherwise null.
     */
    private OrderItemEntity orderItem;//专属错题本订单
    private RelativeLayout wrongBookLayout1,wrongBookLayout2;//错题本特有的View

    @Override
    protected void initViews() {
        // The presenter is created here because setListeners, afterInit, onResume and onDestroy
        // all call it.
        presenter=new PayPresenter(this);
    }


    @Override
    protected void setListeners() {
        // Must stay paired with unregisterResultReceiver in onDestroy.
        presenter.registerResultReceiver();
    }


    @Override
    protected void loadData3() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        alipayIcon= (ImageView) findView(R.id.zfb_goto_pay_ico);
        wechatIcon= (ImageView)findView(R.id.wechat_goto_pay_ico);
        moneyView= (TextView) findView(R.id.gods_money_tv);
        topTitleView= (TextView) findView(R.id.title_top_tv);
        bottomTitleView= (TextView) findView(R.id.title_bottom_tv);
        topLine=findView(R.id.top_line);
        commodityView=(TextView)findViewById(R.id.commodity_tv);
        tradeContentView=(TextView)findViewById(R.id.trade_content);
        wrongBookLayout1=(RelativeLayout)findViewById(R.id.wrong_book_layout1);
        wrongBookLayout2=(RelativeLayout)findViewById(R.id.wrong_book_layout2);
        sendDecView=(TextView)findViewById(R.id.send_dec_tv);
    }

    @Override
    protected void afterInit() {
        // Relies on orderType from initData2 and on the views from loadData3. A value other than 0
        // or 1 matches no case and leaves the layout's default visibility.
        switch (orderType){
            case TYPE_VIP:
                titleView.setText("开通会员");
                bottomTitleView.setVisibility(View.VISIBLE);
                wrongBookLayout1.setVisibility(View.GONE);
                wrongBookLayout2.setVisibility(View.GONE);
                sendDecView.setVisibility(View.GONE);
                break;
            case TYPE_WRONG_BOOK:
                titleView.setText("开通专属错题本");
                bottomTitleView.setVisibility(View.GONE);
                wrongBookLayout1.setVisibility(View.VISIBLE);
                wrongBookLayout2.setVisibility(View.VISIBLE);
                sendDecView.setVisibility(View.VISIBLE);
                break;
        }

        backButton.setVisibility(View.VISIBLE);

        // Called after the visibility switch, so the presenter fills a layout that is already set
        // for this order type.
        presenter.refreshPayDetails();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_activity_layout;
    }

    @Override
    public TextView getPriceText() {
        return topTitleView;
    }

    /**
     * Returns the order type (0 or 1) in place of a count.
     */
    @Override
    public int getCount() {
        return orderType;
    }

    @Override
    public ImageView getCoverImage() {
        return wechatIcon;
    }

    @Override
    public TextView getOldPriceText() {
        return tradeContentView;
    }

    @Override
    public GoodsEntity getGoods() {
        return goods;
    }

    @Override
    public TextView getStatusText() {
        return moneyView;
    }

    /**
     * Returns the top divider line, not the layout's root view.
     */
    @Override
    public View getRootView() {
        return topLine;
    }

    @Override
    public ImageView getIconImage() {
        return alipayIcon;
    }

    @Override
    public TextView getNameView() {
        return bottomTitleView;
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, mirroring the registration in setListeners.
        presenter.unregisterResultReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on the first start and on every return to this screen, so the order is
        // requested again each time.
        switch (orderType){
            case TYPE_VIP:
                presenter.requestVipOrder();
                break;
            case TYPE_WRONG_BOOK:
                presenter.requestWrongbookOrder();
                break;
        }
    }

    @Override
    public void onViewsReady() {

    }

    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public OrderItemEntity getOrderItem() {
        return orderItem;
    }

    @Override
    public TextView getDescriptionText() {
        return commodityView;
    }

    @Override
    protected void initData2() {
        Bundle bundle=getIntent().getBundleExtra("data");
        if(null!=bundle){
            // A bundle without "orderType" falls back to TYPE_VIP. For example, a bundle holding
            // only "Goods" is treated as a VIP order.
            orderType=bundle.getInt("orderType",TYPE_VIP);
            switch (orderType){
                case TYPE_VIP:
                    // Only the key that matches the type is read: "Goods" for VIP and "Order" for
                    // wrong-book.
                    goods= (GoodsEntity) bundle.getSerializable("Goods");
                    break;
                case TYPE_WRONG_BOOK:
                    orderItem= (OrderItemEntity) bundle.getSerializable("Order");
                    break;
            }

        }
    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }
}

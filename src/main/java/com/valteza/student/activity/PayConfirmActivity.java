/*
 * Shows the result of a finished payment, identified by the "out_trade_no" and "payType" values in
 * the "data" bundle. tradeType 0 and 1 get an "opening" title. Any other value gets a
 * purchase-result title with a querying message. Once BaseActivity reports the views ready,
 * PayResultPresenter.refreshOrderState looks up the order and writes the outcome into the views it
 * gets through the numbered getters. Those getters fix which view each number refers to, and
 * tradeType and payCount reach the presenter through getIndex and getCount. The back key is routed
 * to presenter.finishPayment instead of default handling.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.ProductEntity;
import com.valteza.student.presenter.PayResultPresenter;
import com.valteza.student.view.ProductDetailView;

public class PayConfirmActivity extends BaseActivity implements View.OnClickListener, ProductDetailView {
    private TextView titleView;
    private RelativeLayout backButton;
    private PayResultPresenter presenter;
    private TextView waitMsgView;//等待信息
    private View okButton;//确定按钮
    /**
     * The in-progress, success and failure panels, handed to the presenter as getView1, getView2
     * and getView3.
     */
    private View openingLayout, openSuccessLayout, openFailLayout;
    private TextView vipTitleView, vipTypeView, vipValidityView, vipDataView, vipMoneyView;
    private LinearLayout openSuccessType2Layout;
    private TextView serverTypeView, subjectNameView,
            validityDayView, priceView, sendSubjectView, sendDateView, failTitleView, continueTextView;

    private ImageView productIcon;
    private TextView productNameView, productDetailsView, productTotalFeeView, productPayCountView;
    /**
     * All three come from the bundle and are null when the bundle or its key is missing.
     */
    private String outTradeNo, payType, goodsContent;
    /**
     * getInt returns 0 for a missing key, so an absent "tradeType" selects the opening branch and
     * an absent "payCount" reads as 0.
     */
    private int tradeType, payCount;
    /**
     * Null unless the caller put "productEntity" into the bundle.
     */
    private ProductEntity productEntity;//商品订单实体
    private LinearLayout productPaySuccessLayout;
    @Override
    protected void initViews() {
        presenter=new PayResultPresenter(this);
    }

    @Override
    protected void afterInit() {
        // Runs BaseActivity's own afterInit first. The switch below needs the views from loadData3
        // and tradeType from initData2.
        super.afterInit();

        // Cases 0 and 1 share one branch. For example, tradeType 2 takes the default branch,
        // titled "购买结果", with the wait text "订单结果查询中".
        switch (tradeType) {
            case 0:
            case 1:
                titleView.setText("开通中");
                backButton.setVisibility(View.VISIBLE);
                // A null or empty goodsContent leaves the layout's own text in sendSubjectView.
                if (!TextUtils.isEmpty(goodsContent)) {
                    sendSubjectView.setText(goodsContent);
                }
                break;
            default:
                titleView.setText("购买结果");
                waitMsgView.setText("订单结果查询中");
                break;
        }

    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            payType = bundle.getString("payType");
            outTradeNo = bundle.getString("out_trade_no");
            // Defaults to 0, which makes a missing value take the opening branch in afterInit.
            tradeType = bundle.getInt("tradeType", 0);
            goodsContent = bundle.getString("goodsContent");
            productEntity = (ProductEntity) bundle.getSerializable("productEntity");
            // Read without an explicit default, so a missing key gives 0.
            payCount = bundle.getInt("payCount");

        }
    }

    @Override
    protected void loadData3() {
        titleView = (TextView) findView(R.id.common_title_tv);
        backButton = (RelativeLayout) findView(R.id.common_back_btn);
        waitMsgView = (TextView) findView(R.id.wait_msg_tv);
        okButton = findView(R.id.ok_btn);
        openingLayout = findView(R.id.opening_ll);
        openSuccessLayout = findView(R.id.open_success_ll);
        openFailLayout = findView(R.id.open_fail_ll);
        continueTextView = (TextView) findView(R.id.continue_tv);
        failTitleView = (TextView) findView(R.id.faild_title_tv);

        vipTitleView = (TextView) findView(R.id.vip_title);
        vipTypeView = (TextView) findView(R.id.vip_type);
        vipValidityView = (TextView) findView(R.id.vip_validity);
        vipDataView = (TextView) findView(R.id.vip_data);
        vipMoneyView = (TextView) findView(R.id.vip_money);

        openSuccessType2Layout = (LinearLayout) findView(R.id.open_success_type2);
        serverTypeView = (TextView) findView(R.id.server_type);
        subjectNameView = (TextView) findView(R.id.suject_name);
        validityDayView = (TextView) findView(R.id.validity_day);
        priceView = (TextView) findView(R.id.price_tv);
        sendSubjectView = (TextView) findView(R.id.send_subject);
        sendDateView = (TextView) findView(R.id.send_date);

        productPaySuccessLayout=(LinearLayout)findView(R.id.product_pay_success_layout);
        productIcon = (ImageView) findView(R.id.pay_complete_product_icon);
        productNameView = (TextView) findView(R.id.product_name);
        productDetailsView = (TextView) findView(R.id.product_details);
        productTotalFeeView = (TextView) findView(R.id.product_total_fee);
        productPayCountView = (TextView) findView(R.id.product_pay_count);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_confirm_layout;
    }

    @Override
    public void onViewsReady() {
        // The order-state query starts only here, after the views exist.
        presenter.refreshOrderState();
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    /**
     * The presenter addresses views only by these numbers. Changing which field a getter returns
     * changes where the presenter writes that value.
     */
    @Override
    public TextView getTextView1() {
        return vipTypeView;
    }

    @Override
    public TextView getTextView2() {
        return vipMoneyView;
    }

    @Override
    public TextView getTextView3() {
        return vipValidityView;
    }

    @Override
    public TextView getTextView4() {
        return vipDataView;
    }

    @Override
    public View getView1() {
        return openingLayout;
    }

    @Override
    public View getView2() {
        return openSuccessLayout;
    }

    @Override
    public View getView3() {
        return openFailLayout;
    }

    /**
     * Reports the payment type string from the bundle.
     */
    @Override
    public String getName() {
        return payType;
    }

    /**
     * Reports the out_trade_no order number that identifies the order to query.
     */
    @Override
    public String getCode() {
        return outTradeNo;
    }

    @Override
    public View getView4() {
        return okButton;
    }

    @Override
    public LinearLayout getLayout1() {
        return openSuccessType2Layout;
    }

    @Override
    public TextView getTextView6() {
        return serverTypeView;
    }

    @Override
    public TextView getTextView7() {
        return subjectNameView;
    }

    @Override
    public TextView getTextView8() {
        return priceView;
    }

    @Override
    public TextView getTextView5() {
        return sendSubjectView;
    }

    @Override
    public TextView getTextView18() {
        return continueTextView;
    }

    @Override
    public TextView getTextView17() {
        return failTitleView;
    }

    @Override
    public TextView getTextView9() {
        return vipTitleView;
    }

    @Override
    public TextView getTextView10() {
        return validityDayView;
    }

    @Override
    public TextView getTextView11() {
        return sendDateView;
    }

    @Override
    protected View getSnackbarView() {
        return titleView;
    }

    @Override
    public LinearLayout getLayout2() {
        return productPaySuccessLayout;
    }

    @Override
    public ProductEntity getProduct() {
        return productEntity;
    }

    @Override
    public ImageView getImageView() {
        return productIcon;
    }

    @Override
    public TextView getTextView13() {
        return productNameView;
    }

    @Override
    public TextView getTextView12() {
        return productDetailsView;
    }

    @Override
    public TextView getTextView14() {
        return productTotalFeeView;
    }

    @Override
    public TextView getTextView15() {
        return productPayCountView;
    }

    /**
     * Returns the same title view that getSnackbarView uses.
     */
    @Override
    public TextView getTextView16() {
        return titleView;
    }

    /**
     * getCount carries payCount and getIndex carries tradeType.
     */
    @Override
    public int getCount() {
        return payCount;
    }

    @Override
    public int getIndex() {
        return tradeType;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, super.onKeyDown is skipped and false is returned, so the default back
        // handling is not started from here. What happens next is up to finishPayment.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                presenter.finishPayment();
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public BaseActivity getContext() {
        return this;
    }
}

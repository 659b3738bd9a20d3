/*
 * Shows an order confirmation screen for one product, which arrives in the launching intent's
 * "data" bundle under "productEntity". The buyer picks a delivery address, a quantity and a
 * payment channel, then starts payment. The activity keeps that choice in address, count and
 * payType and exposes it through the AddressEditView getters. ProductPayPresenter loads the
 * address list, registers the payment broadcast receiver and runs the Alipay or WeChat payment. A
 * chosen address returns either through setAddress or through onNewIntent from the address
 * screens. The presenter is built in initViews, and loadData3, setListeners and onViewsReady all
 * call it afterwards.
 */
package com.valteza.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.AddressEntity;
import com.valteza.student.entity.ProductEntity;
import com.valteza.student.presenter.ProductPayPresenter;
import com.valteza.student.view.AddressEditView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CheckProductActivity extends BaseActivity  implements AddressEditView,View.OnClickListener {
    private TextView titleTv;
    //title返回按钮
    private RelativeLayout backBtn;
    //已选择收货地址
    private LinearLayout selectAddressLayout;
    // 收货人姓名、手机号、地址
    private TextView nameTv, phoneTv,provinceTv,cityTv,districtTv,detailAddress;
    //当前地址列表为空时
    private TextView noAddressLayout;
    //产品图标、名称、规格、单价、
    private ImageView productIcon;
    /**
     * productDetails shows the commodity name and productDes its introduction text, both filled in
     * afterInit.
     */
    private TextView productDetails, productDes, priceTv;
    // 加减按钮
    private ImageView minusBtn,addBtn;
    //加减后的数量或者已经购买的数量
    private TextView productCount;
    /**
     * Shows the product's express time string as given by the product entity.
     */
    private TextView expressTimeTv;
    //商品价格 交易费用
    private TextView proPriceTv,tradePriceTv,totalPriceTv;
    //支付宝、微信支付
    private RelativeLayout zfbPayBtn,wechatPayBtn;
    /**
     * Only one of these two icons shows the checked image at a time; updatePayTypeView swaps them.
     */
    private ImageView zfbCheckIcon,wechatCheckIcon;
    //支付按钮
    private TextView payBtn;
    /**
     * Returned from getView so the presenter has a view of this screen to work with.
     */
    private View topLine;

    //收货地址
    private AddressEntity address;
    //购买商品信息
    private ProductEntity product;
    /**
     * Created in initViews; it owns the address list read in onClick and the payment receiver that
     * is registered in setListeners and released in onDestroy.
     */
    private ProductPayPresenter presenter;

    //收货地址列表
    private List<AddressEntity> addressList = new ArrayList<>();
    public static final int PAY_TYPE_NONE = 0;                     //none
    /**
     * Shares the value 1 with PAY_TYPE_ALIPAY, so the default channel is Alipay, and a switch on
     * payType can list only one of the two names.
     */
    public static final int PAY_TYPE_DEFAULT = 1;                  //默认支付类型
    public static final int PAY_TYPE_ALIPAY = 1;                   //阿里支付
    public static final int PAY_TYPE_WECHAT = 2;                   //微信支付
    /**
     * Read by getSelectedIndex and by the pay branch of onClick; 1 means Alipay and 2 means
     * WeChat.
     */
    private int payType = PAY_TYPE_ALIPAY;    //支付类型

    //商品数量个数
    private int count = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.check_product_layout;
    }



    @Override
    protected View getSnackbarView() {
        // Snackbar messages such as the stock warning are attached to the title view.
        return titleTv;
    }


    /**
     * Loads the buyer's addresses once the views exist; onClick later reads the result back
     * through presenter.getAddressList().
     */
    @Override
    public void onViewsReady() {
        //请求地址数据
        presenter.requestAddresses();

    }

    @Override
    protected void initViews() {
        //初始化presenter
        presenter=new ProductPayPresenter(this);
    }

    @Override
    protected void setListeners() {
        backBtn.setOnClickListener(this);
        selectAddressLayout.setOnClickListener(this);
        noAddressLayout.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        minusBtn.setOnClickListener(this);
        // The receiver stays registered until onDestroy unregisters it.
        presenter.registerPayReceiver();
    }

    @Override
    protected void loadData3() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        selectAddressLayout = (LinearLayout) findView(R.id.select_address_layout);
        nameTv = (TextView) findView(R.id.name_tv);
        phoneTv = (TextView) findView(R.id.phone_tv);
        provinceTv = (TextView) findView(R.id.province_tv);
        cityTv = (TextView) findView(R.id.city_tv);
        districtTv = (TextView) findView(R.id.district_tv);
        detailAddress = (TextView) findView(R.id.detail_address);
        noAddressLayout = (TextView) findView(R.id.no_address_layout);

        productIcon = (ImageView) findView(R.id.product_icon);
        productDetails = (TextView) findView(R.id.product_details);
        productDes = (TextView) findView(R.id.product_des);
        priceTv = (TextView) findView(R.id.price_tv);
        minusBtn = (ImageView) findView(R.id.minus);
        addBtn = (ImageView) findView(R.id.add);
        productCount = (TextView) findView(R.id.product_count);
        expressTimeTv = (TextView) findView(R.id.express_time_tv);
        proPriceTv = (TextView) findView(R.id.pro_price);
        tradePriceTv = (TextView) findView(R.id.trade_price);
        totalPriceTv = (TextView) findView(R.id.total_price);

        zfbPayBtn = (RelativeLayout) findView(R.id.zfb_pay_btn);
        zfbCheckIcon = (ImageView) findView(R.id.zfb_check_icon);
        wechatPayBtn = (RelativeLayout) findView(R.id.wechat_pay_btn);
        wechatCheckIcon = (ImageView) findView(R.id.wechat_check_icon);
        payBtn = (TextView) findView(R.id.pay_btn);
        topLine = findView(R.id.top_line);
        // Called last, once every view field above has been assigned.
        presenter.initPopupViews();
    }

    @Override
    public ProductEntity getProduct() {
        // Null when the intent carried no "data" bundle or no "productEntity" in it.
        return product;
    }

    @Override
    public int getSelectedIndex() {
        return payType;
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        // The title text means "order confirmation".
        titleTv.setText("订单确认");

        backBtn.setVisibility(View.VISIBLE);

        minusBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        payBtn.setOnClickListener(this);

        // product comes from initData2; without it the product card keeps its layout defaults.
        if (product != null) {
            //加载商品图片
            Glide.with(this).load(product.getCommodityUrl()).into(productIcon);
            productDes.setText(product.getCommodityIntroduction());
            productDetails.setText(product.getCommodity());
            priceTv.setText("￥" + product.getFee());
            productCount.setText(String.valueOf(count));
            expressTimeTv.setText(product.getExpressTime());

            proPriceTv.setText("￥"+product.getFee());
            // count is still 1 here, so trade and total equal the unit fee; updateCount below
            // rewrites both through AppConfig.TWO_DECIMAL_FORMAT.
            tradePriceTv.setText("￥"+product.getFee() * (float) count);
            totalPriceTv.setText("￥"+product.getFee() * (float) count);

        }

        // Sets the plus and minus images and the prices for the starting count, then marks Alipay
        // as the checked channel.
        updateCount();
        updatePayTypeView();
    }

    //显示地址
    public void showAddress() {
        // With no address, the "no address" prompt replaces the details block; onClick treats taps
        // on either view the same way.
        if (address == null) {
            noAddressLayout.setVisibility(View.VISIBLE);
            selectAddressLayout.setVisibility(View.GONE);
        } else {
            noAddressLayout.setVisibility(View.GONE);
            selectAddressLayout.setVisibility(View.VISIBLE);
            nameTv.setText(address.getAddressee());
            phoneTv.setText(address.getMobile());
            provinceTv.setText(address.getProvince());
            cityTv.setText(address.getCity());
            districtTv.setText(address.getDistrict());
            detailAddress.setText(address.getTown());
        }
    }

    /**
     * 更新支付视图
     */
    public void updatePayTypeView() {
        // Values other than 1 and 2 leave both icons unchanged.
        switch (payType) {
            case PAY_TYPE_ALIPAY:
                zfbCheckIcon.setImageResource(R.drawable.pay_type_checked);
                wechatCheckIcon.setImageResource(R.drawable.pay_type_uncheck);
                break;
            case PAY_TYPE_WECHAT:
                zfbCheckIcon.setImageResource(R.drawable.pay_type_uncheck);
                wechatCheckIcon.setImageResource(R.drawable.pay_type_checked);
                break;
        }
    }
    /**
     * Quantity for the presenter; onClick never lowers it below 1 or raises it past
     * getCommodityCount().
     */
    @Override
    public int getCount() {
        return count;
    }
    //更新数量
    public void updateCount() {
        // The images only signal the limits; onClick enforces the bounds itself.
        if (count <= 1) {
            minusBtn.setImageResource(R.drawable.minus_icon_unenable);

        } else {
            minusBtn.setImageResource(R.drawable.minus_icon);
        }

        // Runs on every update, so the stock warning appears whenever count reaches stock. For
        // example, with a stock of 3, pressing plus from 2 sets count to 3 and shows "库存不足！".
        if (count < product.getCommodityCount()) {
            addBtn.setImageResource(R.drawable.plus_icon);
        } else {
            addBtn.setImageResource(R.drawable.add_unenable);
            showSnackbar("库存不足！");
        }
        productCount.setText(String.valueOf(count));
        DecimalFormat decimalFormat = AppConfig.TWO_DECIMAL_FORMAT;
        // Computes the price in float arithmetic before formatting; a fee of 12.5 with count 3
        // gives 37.5.
        String trade2 = decimalFormat.format(product.getFee() * (float) count);

        tradePriceTv.setText("￥"+trade2);
        // Trade and total show the same amount, with nothing added on top of fee × count.
        totalPriceTv.setText("￥"+trade2);
    }
    @Override
    public AddressEntity getAddress() {
        return address;
    }



    @Override
    public View getView() {
        return topLine;
    }


    @Override
    public void setAddress(AddressEntity addressEntity) {
        // Stores the address for the pay check in onClick and redraws the address block at once.
        this.address = addressEntity;
        showAddress();
    }

    @Override
    public void onClick(View v) {
        // Every click goes to the presenter first, before the switch below handles it here.
        presenter.onClick(v);
        switch (v.getId()) {
            case R.id.common_back_btn:
                finish();
                break;
            case R.id.no_address_layout:
            case R.id.select_address_layout:
                // With a null or empty list, the add-address screen opens with type 0. Otherwise
                // the list is passed as a JSON string to MyAddressActivity. In both cases "from"
                // names this activity.
                if (presenter.getAddressList() == null || presenter.getAddressList().size() <= 0) {
                    //没有地址列表时
                    Bundle bundle = new Bundle();
                    bundle.putInt("type",0);
                    bundle.putString("from","CheckProductActivity");
                    openActivity(AddNewAddressActivity.class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("addressList", JSON.toJSONString(presenter.getAddressList()));
                    bundle.putString("from","CheckProductActivity");
                    openActivity(MyAddressActivity.class, bundle);
                }
                break;
            case R.id.minus:
                // Keeps count at 1 or more; updateCount still runs so the minus image stays
                // disabled.
                if (count > 1) {
                    --count;
                }
                updateCount();
                break;
            case R.id.add:
                // Blocks growth past stock, but updateCount still runs and repeats the stock
                // warning at the limit.
                if (count < product.getCommodityCount()) {
                    ++count;
                }
                updateCount();
                break;
            // Selecting a channel only changes payType and the icons; payment starts from the pay
            // button.
            case R.id.zfb_pay_btn:
                payType = PAY_TYPE_ALIPAY;
                updatePayTypeView();
                break;
            case R.id.wechat_pay_btn:
                payType = PAY_TYPE_WECHAT;
                updatePayTypeView();
                break;
            case R.id.pay_btn:
                if (address != null) {
                    // Stores the order total on the product before paying, since the presenter
                    // reads the product through getProduct; a fee of 20 with count 2 stores 40.
                    product.setTotal_fee(product.getFee() * count);
                    switch (payType) {
                        case PAY_TYPE_ALIPAY:
                            presenter.payWithAlipay();
                            break;
                        case PAY_TYPE_WECHAT:
                            presenter.payWithWeChat();
                            break;
                    }
                } else {
                    // Payment never starts without an address; only this message is shown.
                    showSnackbar("请先选择收货地址！");
                }

                break;
        }
    }

    /**
     * Releases the payment receiver before the base class tears the activity down.
     */
    @Override
    protected void onDestroy() {
        //解除支付广播
        presenter.unregisterPayReceiver();
        super.onDestroy();
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The address screens come back here with a "data" bundle. The address is replaced
        // straight away, and may become null. "needRefresh" chooses between reloading the list and
        // just redrawing the address block.
        Bundle data = intent.getBundleExtra("data");
        if (data!=null){
            address= (AddressEntity) data.getSerializable("addressEntity");
            boolean needRefresh=data.getBoolean("needRefresh",false);
            if (needRefresh){
                //如果需要刷新界面，则调用此方法
                presenter.requestAddresses();
            }else {
                //不需要刷新列表时
                showAddress();
            }
        }
    }

    @Override
    protected void initData2() {

        // Only the product is taken from the bundle; without it product stays null.
        Bundle bundle=getIntent().getBundleExtra("data");
        if (bundle!=null){
            product= (ProductEntity) bundle.getSerializable("productEntity");
            bundle.getBoolean("needRefresh",false);
        }
    }

    @Override
    public BaseActivity getBaseActivity() {
        // Hands the presenter this activity as its BaseActivity.
        return this;
    }

}

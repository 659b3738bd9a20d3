/*
 * Shows the user's saved recipient addresses in a pull-to-refresh list, with add, edit, delete and
 * set-as-default actions handled by AddressPresenter2, which reports results through showAddresses
 * and onAddressDeleted. A list passed as JSON in the intent's data bundle, at creation or through
 * onNewIntent, is shown directly; otherwise the presenter loads it. When the from key names
 * CheckProductActivity, tapping an address sends it back there with needRefresh false, and going
 * back reopens that page with needRefresh true.
 */
package com.valteza.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valteza.student.R;
import com.valteza.student.adapter.AddressAdapter;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.AddressEntity;
import com.valteza.student.presenter.AddressPresenter2;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.DialogUtils;
import com.valteza.student.view.AddressListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的通讯录页面
 */
public class MyAddressActivity extends BaseActivity implements AddressListView, View.OnClickListener, AddressAdapter.OnAddressClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private TextView titleTv;
    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;
    private ImageView otherIco;
    private PullToRefreshListView listView;
    private AddressPresenter2 presenter;
    /**
     * Starts as an empty list; initData2, onNewIntent and showAddresses each replace it, and every
     * replacement is also passed to the adapter through setAddresses.
     */
    private List<AddressEntity> addressList = new ArrayList<>();
    private AddressAdapter adapter;
    /**
     * Only the value CheckProductActivity changes how item taps and back behave; it is also passed
     * on when adding a new address.
     */
    private String fromPage;
    private LinearLayout emptyLayout;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the activity; used only to delay ending the refresh.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.my_address_layout;
    }

    @Override
    public void onViewsReady() {
        // A list already delivered in the intent skips the presenter load and is shown directly.
        if (addressList == null || addressList.size() == 0) {
            presenter.loadAddresses();
        } else {
            adapter.setAddresses(addressList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews() {
        presenter = new AddressPresenter2(this);
        adapter = new AddressAdapter(this, addressList);
        adapter.setOnAddressClickListener(this);
    }

    @Override
    protected void setListeners() {
        backBtn.setOnClickListener(this);
        otherBtn.setOnClickListener(this);
        listView.setOnRefreshListener(this);
    }

    @Override
    protected void initData2() {
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            String readListStr = bundle.getString("addressList");
            // When the bundle is present it must carry an addressList string.
            addressList = JSON.parseArray(readListStr.toString(), AddressEntity.class);
            fromPage = bundle.getString("from");
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The last-updated label shows the moment this pull started.
        String label = DateUtils.chineseShortDateTimeFormat.format(new Date());
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新:" + label);
        presenter.loadAddresses();
        // Reuses onAddressDeleted to end the refresh animation 3500 ms later, whether or not the
        // load has finished by then.
        onAddressDeleted(3500);
    }

    @Override
    protected void loadData3() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        listView = (PullToRefreshListView) findView(R.id.address_list_view);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        otherIco = (ImageView) findView(R.id.common_other_ico);
        emptyLayout = (LinearLayout) findView(R.id.empty_list_view);
        // The empty layout is shown instead of the list whenever the adapter has no items.
        listView.setEmptyView(emptyLayout);
    }


    @Override
    protected void afterInit() {
        super.afterInit();
        titleTv.setText(R.string.my_address_book);
        titleTv.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.VISIBLE);
        otherIco.setVisibility(View.VISIBLE);
        // The right-hand button shows an add icon and opens the new-address page.
        otherIco.setImageResource(R.drawable.add_new_address);
        listView.setAdapter(adapter);
    }

    @Override
    public void showAddresses(List<AddressEntity> addresses) {
        addressList = addresses;
        adapter.setAddresses(addresses);
        adapter.notifyDataSetChanged();
    }



    @Override
    public void onDefaultClick(View view, AddressEntity beanClicked, boolean checked) {
        // The changed entity is saved at once; the list is not redrawn here.
        beanClicked.setDefault(checked);
        presenter.saveAddress(beanClicked);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getBundleExtra("data");
        if (bundle != null) {
            String readListStr = bundle.getString("addressList");
            // Same parsing as initData2; without a bundle the list is reloaded through the
            // presenter instead.
            addressList = JSON.parseArray(readListStr.toString(), AddressEntity.class);
            adapter.setAddresses(addressList);
            adapter.notifyDataSetChanged();
        } else {
            presenter.loadAddresses();
        }
    }

    @Override
    public void onItemClick(View view, AddressEntity beanClicked) {
        // Taps do something only when opened from CheckProductActivity; the chosen address goes
        // back with needRefresh false.
        if (!TextUtils.isEmpty(fromPage) && fromPage.equals("CheckProductActivity")) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("addressEntity", beanClicked);
            bundle.putBoolean("needRefresh", false);
            openActivity(CheckProductActivity.class, bundle);
        }
    }

    @Override
    public void onEditClick(View view, final AddressEntity beanClicked) {
        Bundle bundle = new Bundle();
        // Editing sends type 1 with the entity, while the add button in onClick sends type 0 with
        // no entity.
        bundle.putInt("type", 1);
        bundle.putSerializable("addressEntity", beanClicked);
        openActivity(AddNewAddressActivity.class, bundle);
    }

    @Override
    public void onDeleteClick(View view, final AddressEntity beanClicked) {
        // The delete request is sent only when the dialog is confirmed; the cancel and other
        // buttons do nothing.
        DialogUtils.showCommonAlertDialog(this, "提示", "确定要删除该收件地址？",
                "确定", "取消", "", true, new DialogUtils.PopupButtonCallback() {
                    @Override
                    public void onCommit(Bundle bundle) {
                        presenter.deleteAddress(beanClicked);
                    }

                    @Override
                    public void onCancel3() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                goBack();
                break;
            case R.id.common_other_btn:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 0);
                bundle.putString("from", fromPage);
                openActivity(AddNewAddressActivity.class, bundle);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                goBack();
                // Back is consumed here so the superclass does not also handle it; goBack decides
                // where to go.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    public void goBack() {
        // When opened from CheckProductActivity, that page is reopened with needRefresh true;
        // otherwise this page just finishes.
        if (fromPage != null && fromPage.equals("CheckProductActivity")) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("needRefresh", true);
            openActivity(CheckProductActivity.class, bundle);
        } else {
            finish();
        }
    }

    @Override
    public void onAddressDeleted(long delayTime) {
        // Acts only while the list is showing a refresh, and keeps the indicator up for delayTime
        // milliseconds before closing it.
        if (listView != null && listView.isRefreshing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, delayTime);
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    protected View getSnackbarView() {
        return titleTv;
    }
}

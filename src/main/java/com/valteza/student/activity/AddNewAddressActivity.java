/*
 * Form screen that adds a new shipping address or edits an existing one. AddressPresenter does the
 * saving and calls back through the AddressPickerView methods. Setup is split across BaseActivity
 * hooks: initData2 reads the type, entity and source page, initViews creates the presenter and
 * picker, loadData3 binds the views and afterInit fills them. afterInit therefore depends on
 * loadData3 having run. The picked province, city and district live in fields that showAddress
 * sets, and setLoading(true) moves on to the next screen and finishes this one.
 */
package com.valteza.student.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.valteza.student.R;
import com.valteza.student.base.BaseActivity;
import com.valteza.student.entity.AddressEntity;
import com.valteza.student.presenter.AddressPresenter;
import com.valteza.student.view.AddressPickerView;

/**
 * 新增/编辑收货地址页面
 */
public class AddNewAddressActivity extends BaseActivity implements AddressPickerView, View.OnClickListener {
    /**
     * Type 0 adds a new address, type 1 edits the "addressEntity" passed in. After a successful
     * save the screen goes back to CheckProductActivity (when "from" names it) or to
     * MyAddressActivity with the returned list.
     */
    private TextView titleTv;
    private RelativeLayout backBtn;
    private RelativeLayout otherBtn;
    private EditText addresseeEdit;
    private EditText mobileEdit;
    private View areaLayout;
    private TextView areaTv;
    private EditText townEdit;
    private CheckBox defaultCheck;
    private Button saveBtn;

    private AddressPresenter presenter;
    private CityPickerView picker;

    private int type;//0新增 1编辑
    private AddressEntity address;
    /**
     * The exact value "CheckProductActivity" sends a successful save back there; any other value,
     * including null, goes to MyAddressActivity.
     */
    private String fromPage;
    /**
     * Starts as an empty string rather than null, so the check in saveAddress and the
     * concatenation never see null; showAddress preserves this by mapping null to "".
     */
    private String province = "";
    private String city = "";
    private String district = "";

    @Override
    protected int getLayoutId() {
        return R.layout.add_new_address_layout;
    }

    @Override
    protected void initData2() {
        // Without the "data" bundle, type stays 0 and the screen adds a new address.
        Bundle bundle = getIntent().getBundleExtra("data");
        if (bundle != null) {
            type = bundle.getInt("type");
            address = (AddressEntity) bundle.getSerializable("addressEntity");
            fromPage = bundle.getString("from");
        }
    }

    @Override
    protected void initViews() {
        presenter = new AddressPresenter(this);
        picker = new CityPickerView();
        // Initialized here so getPicker gives the presenter a ready picker.
        picker.init(this);
    }

    @Override
    protected void loadData3() {
        titleTv = (TextView) findView(R.id.common_title_tv);
        backBtn = (RelativeLayout) findView(R.id.common_back_btn);
        otherBtn = (RelativeLayout) findView(R.id.common_other_btn);
        addresseeEdit = (EditText) findView(R.id.addressee_edit);
        mobileEdit = (EditText) findView(R.id.mobile_edit);
        areaLayout = findView(R.id.select_area_layout);
        areaTv = (TextView) findView(R.id.area_tv);
        townEdit = (EditText) findView(R.id.town_edit);
        defaultCheck = (CheckBox) findView(R.id.default_address_check);
        saveBtn = (Button) findView(R.id.save_address_btn);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        backBtn.setVisibility(View.VISIBLE);
        otherBtn.setVisibility(View.INVISIBLE);
        // Edit mode needs both type 1 and a non-null entity; type 1 without an entity shows the
        // add title and an empty form.
        if (type == 1 && address != null) {
            titleTv.setText("编辑收货地址");
            addresseeEdit.setText(address.getAddressee());
            mobileEdit.setText(address.getMobile());
            townEdit.setText(address.getTown());
            defaultCheck.setChecked(address.isDefault());
            // Going through showAddress sets the province, city and district fields as well as the
            // label. Otherwise saving an unchanged edit would fail the province check.
            showAddress(address.getProvince(), address.getCity(), address.getDistrict());
        } else {
            titleTv.setText("新增收货地址");
        }
    }

    @Override
    protected void setListeners() {
        backBtn.setOnClickListener(this);
        areaLayout.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onViewsReady() {

    }

    /**
     * 保存收货地址
     */
    private void saveAddress() {
        String addressee = addresseeEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String town = townEdit.getText().toString().trim();
        // Province is the only area part checked, so an unpicked area blocks the save while an
        // empty city or district does not.
        if (TextUtils.isEmpty(addressee) || TextUtils.isEmpty(mobile) || TextUtils.isEmpty(province) || TextUtils.isEmpty(town)) {
            showSnackbar("请填写完整的收货信息");
            return;
        }
        // 编辑时沿用原地址(保留addressID)
        AddressEntity entity = (type == 1 && address != null) ? address : new AddressEntity();
        entity.setAddressee(addressee);
        entity.setMobile(mobile);
        entity.setProvince(province);
        entity.setCity(city);
        entity.setDistrict(district);
        entity.setTown(town);
        // Parts are joined with no separators; for example, "A", "B", "C" and "12 Road" become
        // "ABC12 Road".
        entity.setAddress(province + city + district + town);
        entity.setDefault(defaultCheck.isChecked());
        // Uses the same condition as the entity choice above, so an existing entity is always
        // updated and a new one is always added.
        if (type == 1 && address != null) {
            presenter.updateAddress(entity);
        } else {
            presenter.addAddress(entity);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                presenter.onBackClick(v);
                break;
            case R.id.select_area_layout:
                // The current selection is passed so the picker can start from it.
                presenter.openCityPicker(province, city, district);
                break;
            case R.id.save_address_btn:
                saveAddress();
                break;
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public CityPickerView getPicker() {
        return picker;
    }

    /**
     * Closes the progress dialog on either outcome. Only success opens the next screen and
     * finishes this one; on failure the form stays open for another try.
     */
    @Override
    public void setLoading(boolean success) {
        dismissProgressDialog();
        if (success) {
            Bundle bundle = new Bundle();
            // The emptiness check comes first, so equals is never called on a null fromPage.
            if (!TextUtils.isEmpty(fromPage) && fromPage.equals("CheckProductActivity")) {
                // 商品确认页重新加载地址列表
                bundle.putBoolean("needRefresh", true);
                openActivity(CheckProductActivity.class, bundle);
            } else {
                // The presenter's current list is sent as a JSON string in the bundle.
                bundle.putString("addressList", JSON.toJSONString(presenter.getAddressList()));
                bundle.putString("from", fromPage);
                openActivity(MyAddressActivity.class, bundle);
            }
            // Finishing removes the form from the back stack, so going back from the next screen
            // does not return to it.
            finish();
        }
    }

    @Override
    public void showAddress(String province, String city, String district) {
        // Null parts become empty strings, so neither the label nor the saved address shows
        // "null".
        this.province = province == null ? "" : province;
        this.city = city == null ? "" : city;
        this.district = district == null ? "" : district;
        areaTv.setText(this.province + " " + this.city + " " + this.district);
    }

    @Override
    protected View getSnackbarView() {
        // Snackbars are anchored to the title view.
        return titleTv;
    }
}

/*
 * Backs an address-editing screen. addAddress and updateAddress build a JSON body from an
 * AddressEntity and send it through StudentApi with request codes 2020 and 2019. onResult receives
 * each reply, moves to the UI thread, and routes both codes to handleAddressResponse. That method
 * replaces the held address list when the reply carries an "addresses" array, and it reports
 * success or failure to the view through setLoading. The presenter also configures and shows a
 * province/city/district wheel picker whose selection goes back to the view, and it closes the
 * activity on the back button.
 */
package com.valteza.student.presenter;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.valteza.student.R;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.AddressEntity;
import com.valteza.student.request.StudentApi;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.view.AddressPickerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressPresenter extends BasePresenter{

    private AddressPickerView view;
    private StudentApi model;
    /**
     * Starts empty and is only ever replaced as a whole by handleAddressResponse, never merged.
     * getAddressList hands out this live reference.
     */
    private List<AddressEntity> addressList=new ArrayList<>();

    public AddressPresenter(AddressPickerView view) {
        this.view = view;
        model=new StudentApi();

    }
    public void addAddress(AddressEntity entity){
        try {
            // Without a network nothing is sent, and this method gives the caller no feedback.
            if(NetworkUtils.isNetworkAvailable(view.getActivity())){
                JSONObject params=new JSONObject();
                params.put("address",entity.getAddress());
                params.put("addressee",entity.getAddressee());
                params.put("mobile",entity.getMobile());
                params.put("isDefault",entity.isDefault());
                params.put("province",entity.getProvince());
                params.put("city",entity.getCity());
                params.put("district",entity.getDistrict());
                params.put("town",entity.getTown());
                // 2020: request code of the add-address call
                model.addMyAddress(params,this,2020);
            }
        }catch (Exception e){
            // Any exception from building the body or sending the request is logged and swallowed.
            // updateAddress logs under the same "error_4" tag, so the log alone does not tell the
            // two calls apart.
            logException(getClass(),"error_4",e);
        }
    }

    public void updateAddress(AddressEntity entity){
        try {
            if(NetworkUtils.isNetworkAvailable(view.getActivity())){
                // Unlike addAddress, an update shows a progress dialog before the body is built.
                view.getActivity().showProgressDialog();
                JSONObject params=new JSONObject();
                params.put("address",entity.getAddress());
                params.put("addressee",entity.getAddressee());
                params.put("mobile",entity.getMobile());
                params.put("isDefault",entity.isDefault());
                params.put("province",entity.getProvince());
                params.put("city",entity.getCity());
                params.put("district",entity.getDistrict());
                params.put("town",entity.getTown());
                // This is the only key the update body adds to the add body; it identifies which
                // stored address is changed.
                params.put("addressID",entity.getAddressID());
                // 2019: request code of the update-address call
                model.changeMyAddress(params,this,2019);
            }
        }catch (Exception e){
            logException(getClass(),"error_4",e);
        }
    }

    public List<AddressEntity> getAddressList() {
        return addressList;
    }

    public void handleAddressResponse(String response, int requestCode) {
        try {
            JSONObject object = new JSONObject(response);
            // The header check in BasePresenter decides success. On failure the list is left
            // untouched and the view gets setLoading(false).
            if (checkResponseHeader(object, view.getActivity(), requestCode)) {
                JSONArray array=object.optJSONArray("addresses");
                // If a successful reply has no "addresses" array, the previous list is kept, yet
                // success is still reported through setLoading(true).
                if(array!=null){
                    // fastjson maps each array element onto an AddressEntity by property name,
                    // producing a new list object.
                    addressList = JSON.parseArray(array.toString(), AddressEntity.class);
                }
                view.setLoading(true);
            }else {
                view.setLoading(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_1", e);
        }
    }


    /**
     * The parameter shadows the field, so the presenter's view has to be reached as this.view.
     */
    public void onBackClick(View view){
        if(view.getId()==R.id.common_back_btn){
            this.view.getActivity().finish();
        }
    }

    public void openCityPicker(String p,String c,String d){
        // p, c and d preselect the three wheels; PRO_CITY_DIS shows province, city and district,
        // and setShowGAT(false) leaves the extra regions out of the list.
        CityConfig cityConfig = new CityConfig.Builder().title("选择收货地址")
                .titleTextSize(18)
                .titleTextColor("#585858")
                .titleBackgroundColor("#E9E9E9")
                .confirTextColor("#86c166")
                .confirmText("确定")
                .confirmTextSize(16)
                .cancelTextColor("#585858")
                .cancelText("取消")
                .cancelTextSize(16)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
                .showBackground(true)
                .visibleItemsCount(4)
                .province(p)
                .city(c)
                .district(d)
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .drawShadows(true)
                .setLineColor("#86c166")
                .setLineHeigh(5)
                .setShowGAT(false)
                .build();
        view.getPicker().setConfig(cityConfig);
        view.getPicker().showCityPicker();
        // The listener is attached right after showCityPicker, and each call of openCityPicker
        // installs a new listener.
        view.getPicker().setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onCancel() {
                view.getActivity().showToast("用户取消");
            }

            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                StringBuilder sb = new StringBuilder();
                // A selection reaches the view only when all three levels are non-null; otherwise
                // it is ignored without a message.
                if (province != null && city != null && district != null) {
                    sb.append(province.getName());
                    view.showAddress(province.getName(), city.getName(), district.getName());
                }
            }
        });
    }

    @Override
    public void onResult(final Object... params) {
        // params[0] must be an Integer and params[1] a String. Any other type throws
        // ClassCastException, and a null code fails on unboxing.
        final int requestCode = (int) params[0];
        final String response = (String) params[1];
        // The reply is handled on the UI thread because handleAddressResponse updates the view.
        view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (requestCode == 2019 || requestCode == 2020) {
                    handleAddressResponse(response, requestCode);
                }

            }

        });
    }
}

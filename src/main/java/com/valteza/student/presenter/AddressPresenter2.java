/*
 * Sends address list, save and delete requests through StudentApi and turns the replies into view
 * updates. Each request method first checks connectivity and shows the activity's progress dialog,
 * then passes this presenter as the callback with a request code: 2018 for the list, 2019 for save
 * and 2021 for delete. onResult receives the code and the raw reply, switches to the UI thread,
 * dismisses the dialog and routes the reply to the matching parse method. A successful delete
 * reloads the list, while list and save replies hand the parsed "addresses" array to the view.
 */
package com.valteza.student.presenter;

import com.alibaba.fastjson.JSON;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.AddressEntity;
import com.valteza.student.request.StudentApi;
import com.valteza.student.util.NetworkUtils;
import com.valteza.student.view.AddressListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressPresenter2 extends BasePresenter {

    private AddressListView view;
    private StudentApi api;

    public AddressPresenter2(AddressListView view) {
        this.view = view;
        api = new StudentApi();
    }

    /**
     * 删除收货地址
     *
     * @param address 收货地址实体
     */
    public void deleteAddress(AddressEntity address) {
        try {
            // When the device is offline nothing is sent and no dialog is shown, so no callback
            // follows.
            if (NetworkUtils.isConnected(view.getActivity())) {
                view.getActivity().showProgressDialog();
                JSONObject param = new JSONObject();
                param.put("addressID", address.getAddressID());
                // onResult uses code 2021 to route the reply to parseDeleteAddressResult.
                api.deleteMyAddress(param, this, 2021);
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * 保存收货地址
     *
     * @param address 要保存的地址
     */
    public void saveAddress(AddressEntity address) {
        try {
            if (NetworkUtils.isConnected(view.getActivity())) {
                view.getActivity().showProgressDialog();
                JSONObject param = new JSONObject();
                param.put("address", address.getAddress());
                param.put("addressee", address.getAddressee());
                param.put("mobile", address.getMobile());
                param.put("isDefault", address.isDefault());
                param.put("province", address.getProvince());
                param.put("city", address.getCity());
                param.put("district", address.getDistrict());
                param.put("town", address.getTown());
                // The addressID is sent with the other fields to the same change endpoint. Code
                // 2019 routes the reply, which carries the updated list, to
                // parseSaveAddressResult.
                param.put("addressID", address.getAddressID());
                api.changeMyAddress(param, this, 2019);
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * 获取收货地址列表
     */
    public void loadAddresses() {
        try {
            if (NetworkUtils.isConnected(view.getActivity())) {
                view.getActivity().showProgressDialog();
                // The list request takes an empty JSON object, and its reply comes back under code
                // 2018.
                api.getMyAddresses(new JSONObject(), this, 2018);
            }
        } catch (Exception e) {
            logException(getClass(), "error_4", e);
        }
    }

    /**
     * 解析收货地址列表
     *
     * @param result 接口返回原始数据
     * @param type   请求唯一标识
     */
    public void parseAddressList(String result, int type) {
        try {
            JSONObject obj = new JSONObject(result);
            // checkResponseHeader decides whether the reply counts as a success; if it does not,
            // the view is left unchanged here.
            if (checkResponseHeader(obj, view.getActivity(), type)) {
                JSONArray jsonArray = obj.optJSONArray("addresses");
                // A reply with no "addresses" array leaves the shown list as it is rather than
                // clearing it.
                if (jsonArray != null) {
                    // fastjson maps each array element onto an AddressEntity by field name.
                    List<AddressEntity> tempList = JSON.parseArray(jsonArray.toString(), AddressEntity.class);
                    view.showAddresses(tempList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * 解析保存收货地址后返回的地址列表
     *
     * @param result 接口返回原始数据
     * @param type   请求唯一标识
     */
    public void parseSaveAddressResult(String result, int type) {
        try {
            JSONObject obj = new JSONObject(result);
            if (checkResponseHeader(obj, view.getActivity(), type)) {
                JSONArray jsonArray = obj.optJSONArray("addresses");
                if (jsonArray != null) {
                    List<AddressEntity> tempList = JSON.parseArray(jsonArray.toString(), AddressEntity.class);
                    view.showAddresses(tempList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_1", e);
        }
    }

    /**
     * 解析删除收货地址后的结果,并刷新地址列表
     *
     * @param result 接口返回原始数据
     * @param type   请求唯一标识
     */
    public void parseDeleteAddressResult(String result, int type) {
        try {
            JSONObject obj = new JSONObject(result);
            if (checkResponseHeader(obj, view.getActivity(), type)) {
                //加载最新地址列表
                loadAddresses();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logException(getClass(), "error_1", e);
        }
    }

    @Override
    public void onResult(Object... data) {
        int requestType = (int) data[0];
        String result = (String) data[1];
        // Dismissing the dialog and updating the view are done inside runOnUiThread, because the
        // callback's thread is not assumed to be the UI thread.
        this.view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.getActivity().dismissProgressDialog();
                // This call runs for every reply code, before the switch dispatches the reply.
                view.onAddressDeleted(500L);
                // Codes other than 2018, 2019 and 2021 match no case, so their replies are not
                // parsed.
                switch (requestType) {
                    //获取地址列表
                    case 2018:
                        parseAddressList(result, requestType);
                        break;
                    case 2021:
                        parseDeleteAddressResult(result, requestType);
                        break;
                    case 2019:
                        parseSaveAddressResult(result, requestType);
                        break;
                }
            }
        });
    }
}

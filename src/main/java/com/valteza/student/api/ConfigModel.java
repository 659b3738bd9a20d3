/*
 * Wraps one CommonApi for three calls: the config fetch, the version check and a login that sends
 * only a mobile number. Each method builds its own body and passes the callback and requestID
 * through unchanged.
 */
package com.valteza.student.api;

import android.util.Log;

import com.valteza.student.base.ResponseCallback;
import com.valteza.student.request.CommonApi;
import com.valteza.student.view.HandlerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigModel
{


    private CommonApi configApi;

    public ConfigModel()
    {
        configApi = new CommonApi();
    }

    public void requestConfig(ResponseCallback callback, int requestID)
            throws JSONException
    {
        // Logs at error level under the tag "DBC" on every config request.
        Log.e("DBC", "getConfigData~~~");
        configApi.getData(callback, requestID);
    }

    public void requestVersionUpdate(int versionCode, ResponseCallback callback, int requestID) throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("appOS", 3);
        request.put("currentVersionCode", versionCode);
        configApi.checkVersion(request, callback, requestID);
    }

    /**
     * The body holds only the mobile number from the HandlerView and goes to studentLoginTrusted.
     */
    public void requestMobileCode(HandlerView hv, ResponseCallback callback, int requestID) throws JSONException
    {
        JSONObject request = new JSONObject();
        request.put("mobile", hv.getMobile());
        configApi.studentLoginTrusted(request, callback, requestID);
    }
}

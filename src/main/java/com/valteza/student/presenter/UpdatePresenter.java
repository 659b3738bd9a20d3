/*
 * Handles the version check and the contact telephone fetch, both sent through FeedbackModel with
 * request codes 1026 and 1038 and answered through onResult. A successful version reply records
 * the check date. It then either clears the stored update data and reports that the app is
 * current, or stores the raw reply and passes the parsed update to UpdateHelper. The telephone
 * reply is written to the static AppConfig.savedText.
 */
package com.valteza.student.presenter;

import com.alibaba.fastjson.JSON;
import com.valteza.student.api.FeedbackModel;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.UpdateEntity;
import com.valteza.student.util.DateUtils;
import com.valteza.student.util.SettingsStore;
import com.valteza.student.util.UpdateHelper;
import com.valteza.student.view.ContextOwner;

import org.json.JSONObject;

public class UpdatePresenter extends BasePresenter {
    private ContextOwner view;
    private FeedbackModel model;

    public UpdatePresenter(ContextOwner view) {
        this.view = view;
        model = new FeedbackModel();
    }

    /**
     * 处理版本检查返回
     */
    private void handleUpdateResult(String data, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean isSuccess = checkResponseHeader(jsonObject, view.getContext(), requestCode);
            if (isSuccess) {
                // The date is saved before the versions are compared, so it is recorded whether or
                // not an update exists.
                SettingsStore.getInstance().setLastVersionDate(DateUtils.formatDate(System.currentTimeMillis()));
                UpdateEntity updateEntity = JSON.parseObject(jsonObject.toString(), UpdateEntity.class);
                int versionCode = UpdateHelper.getVersionCode(view.getContext());
                // There is no update when parsing gives nothing, the update type is 0, or the
                // server's version code is not above the installed one. Installed 12 against
                // server 12 counts as current; server 13 with a non-zero type goes on to
                // UpdateHelper.
                if (updateEntity == null || updateEntity.getUpdateType() == 0 || updateEntity.getVersionCode() <= versionCode) {
                    //最新版本
                    SettingsStore.getInstance().setVersionUpdateData(view.getContext(), "");
                    view.getContext().showSnackbar("当前为最新版本");
                    return;
                }
                // The whole raw reply is stored, not only the parsed entity.
                SettingsStore.getInstance().setVersionUpdateData(view.getContext(), data);
                UpdateHelper.checkUpdate(view.getContext(), updateEntity, this);
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_2", e);
        }
    }

    /**
     * 处理联系电话返回
     */
    private void handleTelephoneResult(String data, int requestCode) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean isSuccess = checkResponseHeader(jsonObject, view.getContext(), requestCode);
            if (isSuccess) {
                // optString gives an empty string when the telephone field is missing.
                AppConfig.savedText = jsonObject.optString("telephone");
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_4", e);
        }
    }

    /**
     * 获取联系电话
     */
    public void fetchTelephone() {
        try {
            if (checkNetwork(view.getContext())) {
                model.requestUserProfile(this, 1038);
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_3", e);
        }
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        try {
            if (checkNetwork(view.getContext())) {
                int versionCode = UpdateHelper.getVersionCode(view.getContext());
                model.requestVersionCheck(versionCode, this, 1026);
            }
        } catch (Exception e) {
            logException(this.getClass(), "error_1", e);
        }
    }

    @Override
    public void onResult(final Object... obj) {
        final int requestCode=(int)obj[0];
        final String result=(String)obj[1];
        switch (requestCode)
        {
            case 1026:
                // Only the version reply is moved to the UI thread, since it shows a snackbar; the
                // telephone reply is handled on the thread that delivered it.
                view.getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleUpdateResult(result, 1026);
                    }
                });
                break;
            case 1038:
                handleTelephoneResult(result,requestCode);
                break;
        }
    }
}

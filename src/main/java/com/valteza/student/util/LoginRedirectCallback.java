/*
 * Backs the forced-update dialog that is shown when there is no patch. Here the cancel callback is
 * the download path: it fetches the full apk directly, or through LoginPermissionCallback once
 * storage access is granted. The confirm callback ends the session and opens the login screen.
 */
package com.valteza.student.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valteza.student.activity.NewLoginAndRegistActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.entity.UpdateEntity;

import java.io.File;

/**
 * 强制更新、无补丁包时的弹窗回调
 */
 final class LoginRedirectCallback implements DialogUtils.PopupButtonCallback {
    /**
     * Needed only by onCommit to log the user out.
     */
    final BasePresenter presenter;
    final Context context;
    final String[] permissions;
    final UpdateEntity updateEntity;
    final File apkFile;

    LoginRedirectCallback(BasePresenter basePresenter, Context context, String[] permissions, UpdateEntity updateEntity, File apkFile) {
        presenter=basePresenter;
        this.context = context;
        this.permissions = permissions;
        this.updateEntity = updateEntity;
        this.apkFile = apkFile;
    }

    /**
     * Uses the same permission-gated download as the other full-package callbacks. A pending
     * request hands this instance to the permission callback, which reads its fields later.
     */
    public void onCancel3() {
        if (PermissionUtils.hasPermissions(context, permissions)) {
            new ApkDownloader(context, updateEntity).download(updateEntity.getDownloadUrl(), apkFile.getAbsolutePath(), apkFile.getName(), updateEntity.getVersion());
        }
        else {
            PermissionUtils.requestPermissions(context, permissions, new LoginPermissionCallback(this));
        }
    }

    public void onCommit(Bundle bundle) {
        //退到登录页
        presenter.logout();
        context.startActivity(new Intent(context, NewLoginAndRegistActivity.class));
    }

    public void onOther() {
    }
}

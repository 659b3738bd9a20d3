/*
 * Backs the cancellable update dialog that is shown when no patch URL exists. Only the confirm
 * button acts. If both storage permissions are held, it downloads the full apk to apkFile at once.
 * If not, it asks for them and lets FullUpdatePermissionCallback start the same download after a
 * grant.
 */
package com.valteza.student.util;

import android.content.Context;
import android.os.Bundle;

import com.valteza.student.entity.UpdateEntity;

import java.io.File;

/**
 * 可取消更新、无补丁包时的弹窗回调
 */
 final class FullUpdateCallback implements DialogUtils.PopupButtonCallback {
    final Context context;
    final String[] permissions;
    final UpdateEntity updateEntity;
    final File apkFile;

    FullUpdateCallback(Context context, String[] permissions, UpdateEntity updateEntity, File apkFile) {
        this.context = context;
        this.permissions = permissions;
        this.updateEntity = updateEntity;
        this.apkFile = apkFile;
    }

    /**
     * Dismissing the dialog leaves the update for later, and nothing is downloaded or recorded.
     */
    public void onCancel3() {
    }

    public void onCommit(Bundle bundle) {
        if (PermissionUtils.hasPermissions(context, permissions)) {
            new ApkDownloader(context, updateEntity).download(updateEntity.getDownloadUrl(), apkFile.getAbsolutePath(), apkFile.getName(), updateEntity.getVersion());
        }
        else {
            PermissionUtils.requestPermissions(context, permissions, new FullUpdatePermissionCallback(this));
        }
    }

    public void onOther() {
    }
}

/*
 * Backs the forced-update dialog that is shown when a patch URL exists, so it serves
 * non-cancellable updates. Confirm downloads the patch into patchFile, and cancel downloads the
 * full apk into apkFile. Each first checks both storage permissions. If they are missing, each
 * requests them with its own permission callback, so a grant resumes the same choice.
 */
package com.valteza.student.util;

import android.content.Context;
import android.os.Bundle;

import com.valteza.student.entity.UpdateEntity;

import java.io.File;

/**
 * 强制更新、有补丁包时的弹窗回调
 */
 final class OptionalPatchUpdateCallback implements DialogUtils.PopupButtonCallback {
    final Context context;
    final String[] permissions;
    final UpdateEntity updateEntity;
    final File patchFile;
    final File apkFile;

    OptionalPatchUpdateCallback(Context context, String[] permissions, UpdateEntity updateEntity, File patchFile, File apkFile) {
        this.context = context;
        this.permissions = permissions;
        this.updateEntity = updateEntity;
        this.patchFile = patchFile;
        this.apkFile = apkFile;
    }

    public void onCancel3() {
        if (PermissionUtils.hasPermissions(context, permissions)) {
            new ApkDownloader(context, updateEntity).download(updateEntity.getDownloadUrl(), apkFile.getAbsolutePath(), apkFile.getName(), updateEntity.getVersion());
        }
        else {
            PermissionUtils.requestPermissions(context, permissions, new OptionalFullPermissionCallback(this));
        }
    }

    public void onCommit(Bundle bundle) {
        if (PermissionUtils.hasPermissions(context, permissions)) {
            // Recorded here only when permission is already held; otherwise
            // OptionalPatchPermissionCallback records it after the grant.
            AnalyticsEvents.trackPatchCkDownloadPatch(context);
            new ApkDownloader(context, updateEntity).download(updateEntity.getPatchUrl(), patchFile.getAbsolutePath(), patchFile.getName(), updateEntity.getVersion());
        }
        else {
            PermissionUtils.requestPermissions(context, permissions, new OptionalPatchPermissionCallback(this));
        }
    }

    public void onOther() {
    }
}

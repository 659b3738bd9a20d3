/*
 * Backs the cancellable update dialog that is shown when a patch URL exists. Confirm downloads the
 * patch into patchFile, the third button downloads the full apk into apkFile, and cancel does
 * nothing. Both downloads depend on the two storage permissions. After a grant,
 * PatchPermissionCallback or DownloadPermissionCallback resumes the matching download.
 */
package com.valteza.student.util;

import android.content.Context;
import android.os.Bundle;

import com.valteza.student.entity.UpdateEntity;

import java.io.File;

/**
 * 可取消更新、有补丁包时的弹窗回调
 */
 final class PatchUpdateCallback implements DialogUtils.PopupButtonCallback {
    final Context context;
    final String[] permissions;
    final UpdateEntity updateEntity;
    final File patchFile;
    final File apkFile;

    PatchUpdateCallback(Context context, String[] permissions, UpdateEntity updateEntity, File patchFile, File apkFile) {
        this.context = context;
        this.permissions = permissions;
        this.updateEntity = updateEntity;
        this.patchFile = patchFile;
        this.apkFile = apkFile;
    }

    public void onCancel3() {
    }

    public void onCommit(Bundle bundle) {
        // Logged before the permission check, so every confirm click counts, even when permission
        // is then denied.
        AnalyticsEvents.trackPatchCkDownloadPatch(context);
        if (PermissionUtils.hasPermissions(context, permissions)) {
            new ApkDownloader(context, updateEntity).download(updateEntity.getPatchUrl(), patchFile.getAbsolutePath(), patchFile.getName(), updateEntity.getVersion());
        }
        else {
            PermissionUtils.requestPermissions(context, permissions, new PatchPermissionCallback(this));
        }
    }

    public void onOther() {
        // The full-package alternative uses the same permission array as the patch path.
        if (PermissionUtils.hasPermissions(context, permissions)) {
            new ApkDownloader(context,updateEntity).download(updateEntity.getDownloadUrl(),apkFile.getAbsolutePath(),apkFile.getName(),updateEntity.getVersion());
        }
        else {
            PermissionUtils.requestPermissions(context, permissions, new DownloadPermissionCallback(this));
        }
    }
}

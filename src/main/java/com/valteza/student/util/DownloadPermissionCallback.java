/*
 * Finishes the full-package choice of the cancellable patch dialog. Once storage access is granted
 * it downloads the complete apk from the entity's download URL into the outer apkFile. A denial
 * marked never-ask-again opens the settings prompt, and any other denial does nothing.
 */
package com.valteza.student.util;

/**
 * 存储权限请求回调，授权后下载完整安装包
 */
class DownloadPermissionCallback implements PermissionUtils.PermissionCallback {
    final PatchUpdateCallback outer;

    DownloadPermissionCallback(PatchUpdateCallback callback) {
        outer = callback;
    }

    public void onGranted(boolean granted) {
        if (granted) {
            new ApkDownloader(outer.context, outer.updateEntity).download(outer.updateEntity.getDownloadUrl(), outer.apkFile.getAbsolutePath(), outer.apkFile.getName(), outer.updateEntity.getVersion());
        }
    }

    public void onDenied(boolean noAskAnyMore) {
        if (noAskAnyMore) {
            PermissionUtils.showPermissionSettingsDialog(outer.context);
        }
    }
}

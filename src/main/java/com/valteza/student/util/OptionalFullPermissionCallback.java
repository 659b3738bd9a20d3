/*
 * Resumes the full-package download chosen from OptionalPatchUpdateCallback's cancel action after
 * storage permission is requested. A grant downloads the complete apk to the outer apkFile, and a
 * never-ask-again denial opens the settings dialog.
 */
package com.valteza.student.util;

/**
 * 存储权限请求回调，授权后下载完整安装包
 */
class OptionalFullPermissionCallback implements PermissionUtils.PermissionCallback {
    final OptionalPatchUpdateCallback outer;

    OptionalFullPermissionCallback(OptionalPatchUpdateCallback callback) {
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

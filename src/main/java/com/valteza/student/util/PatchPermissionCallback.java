/*
 * Resumes PatchUpdateCallback's patch download after storage permission is requested. A grant
 * downloads from the patch URL into patchFile, with no analytics call because the outer callback
 * has already logged one. A never-ask-again denial opens the settings dialog.
 */
package com.valteza.student.util;

/**
 * 存储权限请求回调，授权后下载补丁包
 */
class PatchPermissionCallback implements PermissionUtils.PermissionCallback {
    final PatchUpdateCallback outer;

    PatchPermissionCallback(PatchUpdateCallback callback) {
        outer = callback;
    }

    public void onGranted(boolean granted) {
        if (granted) {
            new ApkDownloader(outer.context, outer.updateEntity).download(outer.updateEntity.getPatchUrl(), outer.patchFile.getAbsolutePath(), outer.patchFile.getName(), outer.updateEntity.getVersion());
        }
    }

    public void onDenied(boolean noAskAnyMore) {
        if (noAskAnyMore) {
            PermissionUtils.showPermissionSettingsDialog(outer.context);
        }
    }
}

/*
 * Resumes OptionalPatchUpdateCallback's patch download after storage permission is requested. A
 * grant records the patch-download analytics event and then downloads from the patch URL into
 * patchFile, so the event is logged once whichever way permission was obtained. A never-ask-again
 * denial opens the settings dialog.
 */
package com.valteza.student.util;

/**
 * 存储权限请求回调，授权后下载补丁包
 */
class OptionalPatchPermissionCallback implements PermissionUtils.PermissionCallback {
    final OptionalPatchUpdateCallback outer;

    OptionalPatchPermissionCallback(OptionalPatchUpdateCallback callback) {
        outer = callback;
    }

    public void onGranted(boolean granted) {
        if (granted) {
            AnalyticsEvents.trackPatchCkDownloadPatch(outer.context);
            new ApkDownloader(outer.context, outer.updateEntity).download(outer.updateEntity.getPatchUrl(), outer.patchFile.getAbsolutePath(), outer.patchFile.getName(), outer.updateEntity.getVersion());
        }
    }

    public void onDenied(boolean noAskAnyMore) {
        if (noAskAnyMore) {
            PermissionUtils.showPermissionSettingsDialog(outer.context);
        }
    }
}

/*
 * Turns a server update description into the right dialog and, once a package is ready, into an
 * install request. checkUpdate ignores a null entity and otherwise calls showUpdateDialog. That
 * method picks one of six dialogs from the update type, whether a finished apk is already on disk,
 * and whether a patch URL is offered, and it delegates download choices to the callback classes in
 * this package. installApk installs only a package whose package name and signatures match the
 * running app. The remaining static helpers report version, device and payment-client information.
 */
package com.valteza.student.util;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.valteza.student.MyApplication;
import com.valteza.student.activity.NewLoginAndRegistActivity;
import com.valteza.student.base.BasePresenter;
import com.valteza.student.config.AppConfig;
import com.valteza.student.entity.UpdateEntity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * 版本更新辅助类
 */
public class UpdateHelper {

    /**
     * 显示更新弹窗
     */
    private static void showUpdateDialog(final Context context, final UpdateEntity updateEntity, final BasePresenter presenter) {
        // Both storage permissions go to every download callback, which asks for them before
        // downloading.
        final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // While a download is running only a toast is shown, so this call opens no dialog and
        // starts no further download.
        boolean downLoading = MyApplication.getAppContext().isDownLoading();
        if (downLoading) {
            Toast.makeText(context, "正在下载新的版本,请稍候..", Toast.LENGTH_SHORT).show();
        } else {
            // The pattern matches a literal backslash followed by n. A description sent with the
            // escaped text line1\nline2 is therefore split onto two lines.
            String desTip = updateEntity.getDescription().replaceAll("\\\\n", "\n").trim();
            // The apk is named by the target version, e.g. version 2.1.0 gives a name ending in
            // _2.1.0.apk. The patch name joins the current and target versions, e.g.
            // 2.0.0-2.1.0.patch.
            final File apkFile = new File(AppConfig.VERSION_DIR + "/VDoctor_Student_" + updateEntity.getVersion() + ".apk");
            final File patchFile = new File(AppConfig.VERSION_DIR + "/VDoctor_Student_" + getVersionName(context) + "-" + updateEntity.getVersion() + ".patch");
            // This is the length stored under the apk file name. The apk counts as ready only when
            // the file on disk has exactly that length, so a download of any other size falls
            // through to the download dialogs.
            long patchSize = SettingsStore.getVersionLong(context, apkFile.getName());
            boolean showCancle;
            // Update type 1 means forced, and the dialog gets no cancel. Any other value lets the
            // user postpone.
            if (updateEntity.getUpdateType() == 1) {
                showCancle = false;
            } else {
                showCancle = true;
            }
            if (apkFile.exists() && apkFile.length() == patchSize) {
                if (showCancle) {
                    DialogUtils.showCommonAlertDialog(context, "安装新版本提示", "新的安装包已经备好，是否立即安装？", "立即安装", "稍后安装", "", showCancle, new DialogUtils.PopupButtonCallback() {
                        @Override
                        public void onCommit(Bundle bundle) {
                            installApk(apkFile, context);
                        }

                        @Override
                        public void onCancel3() {

                        }

                        @Override
                        public void onOther() {

                        }
                    });
                } else {
                    DialogUtils.showCommonAlertDialog(context, "安装新版本提示", "新的安装包已经备好，是否立即安装？", "立即安装", "稍后安装", "", showCancle, new DialogUtils.PopupButtonCallback() {
                        @Override
                        public void onCommit(Bundle bundle) {
                            installApk(apkFile, context);
                        }

                        @Override
                        public void onCancel3() {
                            //强制更新，取消后直接退出，退到登录页
                            presenter.logout();
                            context.startActivity(new Intent(context, NewLoginAndRegistActivity.class));
                        }

                        @Override
                        public void onOther() {

                        }
                    });
                }
            } else {
                // A null or empty patch URL selects the full-package dialogs.
                if (!TextUtils.isEmpty(updateEntity.getPatchUrl())) {
                    if (showCancle) {
                        DialogUtils.showCommonAlertDialog(context, "发现新版本", desTip, "省流量下载(推荐)", "稍后下载", "立即下载", showCancle, new PatchUpdateCallback(context, permissions, updateEntity, patchFile, apkFile));
                    } else {
                        // Forced with a patch: confirm fetches the patch and cancel fetches the
                        // full apk, as handled in OptionalPatchUpdateCallback.
                        DialogUtils.showCommonAlertDialog(context, "发现新版本", desTip, "省流量下载(推荐)", "立即下载", "", showCancle, new OptionalPatchUpdateCallback(context, permissions, updateEntity, patchFile, apkFile));
                    }
                } else {
                    if (showCancle) {
                        DialogUtils.showCommonAlertDialog(context, "发现新版本", desTip, "立即下载", "稍后下载", "", showCancle, new FullUpdateCallback(context, permissions, updateEntity, apkFile));
                    } else {
                        // Forced without a patch: LoginRedirectCallback downloads from its cancel
                        // callback and logs out from its confirm callback.
                        DialogUtils.showCommonAlertDialog(context, "发现新版本", desTip, "稍后下载", "立即下载", "", showCancle, new LoginRedirectCallback(presenter, context, permissions, updateEntity, apkFile));
                    }
                }

            }
        }

    }

    /**
     * 获取应用版本名称
     */
    public static String getVersionName(Context context) {
        // Stays empty when the package lookup fails. The patch file name's version part would then
        // begin with the hyphen.
        String versionName="";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.valteza.student", 0);
            versionName=packageInfo.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    /**
     * 获取应用版本号
     */
    public static int getVersionCode(Context context) {
        // Returns 0 if the lookup throws.
        int versionCode=0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("com.valteza.student", 0);
            versionCode=packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 获取设备和系统版本
     */
    public static String getDeviceModel() {
        // E.g. model X1 on release 9 gives X1_9.
        return Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    /**
     * 安装更新的apk
     *
     * @param apkFile 新版本安装包
     */
    public static void installApk(final File apkFile, final Context context) {
        // A package that fails the check is deleted, so the next update check no longer finds a
        // ready apk and offers a fresh download.
        if (!hasAppSignature(apkFile, context)) {
            apkFile.delete();
            Toast.makeText(context, "安装包校验失败，请重新下载", Toast.LENGTH_SHORT).show();
            return;
        }
        // Installing from the app needs REQUEST_INSTALL_PACKAGES. Without it, the same intent is
        // built and sent from the permission callback below.
        boolean hasPermission = PermissionUtils.hasPermission(context, Manifest.permission.REQUEST_INSTALL_PACKAGES);
        if (hasPermission) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = FileProvider.getUriForFile(context, "com.valteza.student.fileProvider", apkFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        } else {
            PermissionUtils.requestPermission(context, Manifest.permission.REQUEST_INSTALL_PACKAGES, new PermissionUtils.PermissionCallback() {
                @Override
                public void onGranted(boolean granted) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkUri = FileProvider.getUriForFile(context, "com.valteza.student.fileProvider", apkFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    context.startActivity(intent);
                }

                @Override
                public void onDenied(boolean noAskAnyMore) {
                    // Only a permanent denial leads anywhere, to a prompt that opens the app
                    // settings. A plain denial leaves the apk in place for the next attempt.
                    if (noAskAnyMore) {
                        DialogUtils.showCommonAlertDialogWithCallback(context, "提示", "您永久拒绝了微博士的一项权限请求，将导致您无法使用一些重要功能，是否立即前往授予权限？", "前往设置", "取消", "", true, new DialogUtils.DialogButtonCallback() {
                            @Override
                            public void onOk(Dialog warningDialog, Bundle bundle) {
                                PermissionUtils.openAppSettings(context);
                            }

                            @Override
                            public void onOther(Dialog warningDialog) {

                            }

                            @Override
                            public void onCancel2(Dialog warningDialog) {

                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 判断安装包与当前应用的包名和签名是否一致
     */
    private static boolean hasAppSignature(File apkFile, Context context) {
        // Rejects the package when either lookup fails, when the archive has no signatures, or
        // when its package name differs from this app's. Signatures are compared as sets, so order
        // does not matter, but both sides must hold the same certificates. Any exception also
        // yields false.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || installedInfo == null || archiveInfo.signatures == null || installedInfo.signatures == null
                    || archiveInfo.signatures.length == 0 || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)).equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 初始化更新下载
     *
     * @param context      上下文
     * @param updateEntity 版本更新信息
     */
    public static void checkUpdate(Context context, UpdateEntity updateEntity, final BasePresenter presenter) {
        if (updateEntity != null) {
            //显示弹框
            showUpdateDialog(context, updateEntity, presenter);
        }
    }

    /**
     * 判断支付宝客户端是否已安装
     * @return 支付宝客户端是否已安装
     */
    public static boolean isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // True when any installed activity handles a URI with the alipays scheme.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 判断微信客户端是否已安装
     * @param context 安装上下文
     * @return 微信客户端是否已安装
     */
    public static boolean isWeChatInstalled(Context context) {
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID");
        // The SDK check also requires the installed client to support the SDK API. Failing that,
        // the installed package list is searched for com.tencent.mm, ignoring case.
        if (wxapi.isWXAppInstalled() && wxapi.isWXAppSupportAPI()) {
            return true;
        } else {
            //检查系统安装应用
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    String packageName = packageInfos.get(i).packageName;
                    if (packageName.equalsIgnoreCase("com.tencent.mm")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}

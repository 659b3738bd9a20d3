/*
 * Wraps the XXPermissions library for runtime permission checks and requests. When a permission is
 * refused, DialogUtils prompts can send the user to the system app-details settings screen.
 * requestPermission and requestPermissions check the current grant first, ask only when something
 * is missing, and pass the library's result to a PermissionCallback. The install-package flow goes
 * from showInstallPermissionDialog to requestInstallPermissionWithDialog and, on a quick denial,
 * to a dialog leading to openAppSettings. Notification status is read through reflection on
 * AppOpsManager, and each request path casts its Context to Activity, so callers must pass an
 * Activity there.
 */
package com.valteza.student.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 权限处理工具类
 */
public class PermissionUtils
{
    /**
     * When the permission is already held, nothing is requested and the callback is not called, so
     * a caller that needs an answer in that case must check hasPermission itself. A null callback
     * is allowed and just drops the result.
     */
    public static void requestPermission(final Context mContext, String permission, final PermissionCallback callback) {
        if (!hasPermission(mContext, permission)) {
            XXPermissions.with((Activity) mContext).permission(permission).request(new OnPermission()
            {
                @Override
                public void noPermission(List<String> denied, boolean quick)
                {
                    if (callback != null)
                    {
                        callback.onDenied(quick);
                    }
                }

                @Override
                public void hasPermission(List<String> granted, boolean isAll)
                {
                    if (callback != null)
                    {
                        callback.onGranted(isAll);
                    }
                }
            });
        }
    }

    /**
     * Requests the whole array when any one entry is missing, as judged by hasPermissions. The
     * result reaches the callback the same way as in requestPermission.
     */
    public static void requestPermissions(final Context mContext, String[] permission_list, final PermissionCallback callback) {
        if (!hasPermissions(mContext, permission_list)) {
            XXPermissions.with((Activity) mContext).permission(permission_list).request(new OnPermission()
            {
                @Override
                public void noPermission(List<String> denied, boolean quick)
                {
                    if (callback != null)
                    {
                        callback.onDenied(quick);
                    }
                }

                @Override
                public void hasPermission(List<String> granted, boolean isAll)
                {
                    if (callback != null)
                    {
                        callback.onGranted(isAll);
                    }
                }
            });
        }
    }

    /**
     * Only the confirm button acts, opening the app-details settings screen; the other two button
     * callbacks do nothing here.
     */
    public static void showPermissionSettingsDialog(final Context context)
    {
        DialogUtils.showCommonAlertDialogWithCallback(context, "提示",
                "您永久拒绝了微博士的一项权限请求，" +
                        "将导致您无法使用一些重要功能，是否立即前往授予权限？",
                "前往设置", "取消", "", true,
                new DialogUtils.DialogButtonCallback() {
                    @Override
                    public void onOk(Dialog dialog, Bundle data) {
                        openAppSettings(context);
                    }

                    @Override
                    public void onCancel2(Dialog dialog) {}

                    @Override
                    public void onOther(Dialog dialog) {}
                });
    }

    /**
     * onDenied receives the library's quick flag, which requestInstallPermissionWithDialog treats
     * as a permanent refusal. onGranted receives whether every requested permission was granted.
     */
    public interface PermissionCallback
    {
        void onDenied(boolean never_ask_again);

        void onGranted(boolean is_all);
    }

    /**
     * Unlike the other members this is an instance method, so it needs a PermissionUtils object.
     * It only forwards to XXPermissions.gotoPermissionSettings.
     */
    public void clearPermissionCache(Context context) {
        XXPermissions.gotoPermissionSettings(context);
    }

    public static boolean hasPermission(Context mContext, String permission) {
        return XXPermissions.isHasPermission(mContext, permission);
    }

    /**
     * Stops at the first missing permission; an empty array returns true.
     */
    public static boolean hasPermissions(Context mContext, String[] permissions) {
        for (String permission : permissions) {
            if (!XXPermissions.isHasPermission(mContext, permission)) {
                return false;
            }
        }
        return true;
    }

	/**
	 * 判断是否有通知权限
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static boolean isNotificationEnabled(Context context) {

		// checkOpNoThrow and OP_POST_NOTIFICATION are looked up by name on AppOpsManager. The
		// static field is read, where the argument to get is ignored, and the op is then checked
		// for this app's uid and package. Below KitKat the method reports true; if any reflective
		// step fails it prints the trace and reports false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = appInfo.uid;

			Class appOpsClass = null;
			try {
				appOpsClass = Class.forName(AppOpsManager.class.getName());
				Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

				int value = (int)opPostNotificationValue.get(Integer.class);
				return ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}  else {
			return true;
        }
		return false;
	}

    /**
     * Always asks for REQUEST_INSTALL_PACKAGES without first checking the current grant. A quick
     * denial leads to a dialog offering the settings screen and any other denial to a short toast.
     * A partial grant shows a long warning toast; a full grant shows nothing.
     */
    public static void requestInstallPermissionWithDialog(final Context context)
    {
        XXPermissions.with((Activity) context).permission("android.permission.REQUEST_INSTALL_PACKAGES").request(new OnPermission()
        {
            @Override
            public void noPermission(List<String> denied, boolean quick)
            {
                if (quick)
                {
                    DialogUtils.showCommonAlertDialogWithCallback(context, "提示",
                            "您永久拒绝了微博士的一项权限请求，" +
                                    "将导致您无法使用作业拍照或者其他重要功能，是否立即前往授予权限？",
                            "前往设置", "取消", "", true,
                            new DialogUtils.DialogButtonCallback() {
                                @Override
                                public void onOk(Dialog dialog, Bundle data) {
                                    openAppSettings(context);
                                }

                                @Override
                                public void onCancel2(Dialog dialog) {}

                                @Override
                                public void onOther(Dialog dialog) {}
                            });
                } else {
                    Toast.makeText(context, "获取权限失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void hasPermission(List<String> granted, boolean isAll)
            {
                if (!isAll)
                {
                    Toast.makeText(context, "部分权限未正常授予，将影响微博士正常使用!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    public static void showInstallPermissionDialog(final Context context)
    {
        // The prompt appears only while the install permission is missing. Confirming it starts
        // requestInstallPermissionWithDialog, and the other buttons do nothing.
        if (!PermissionUtils.hasPermission(context, "android.permission.REQUEST_INSTALL_PACKAGES"))
        {
            DialogUtils.showCommonAlertDialog(context,
                    "温馨提示", "您还没有授予微博士程序安装升级的权限，将会影响您的程序更新，是否立刻前往授予权限？",
                    "前往授权", "取消",
                    "", true, new DialogUtils.PopupButtonCallback() {
                        @Override
                        public void onCommit(Bundle data)
                        {
                            requestInstallPermissionWithDialog(context);
                        }

                        @Override
                        public void onCancel3()
                        {

                        }

                        @Override
                        public void onOther()
                        {

                        }
                    });
        }
    }

    /**
     * 跳转到app权限设置界面
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Gingerbread on, the details screen is opened by action with a package URI, while
        // the older branch names the settings component directly. Together the two conditions
        // cover every API level, so one branch always runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) { // 2.2
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

}

/*
 * Replacement for the permission helper library (com.hjq.permissions, XXPermissions), written
 * from the app's callers: XXPermissions.with(activity).permission(permissions...).request(callback)
 * asks Android for the permissions not yet held (ActivityCompat.requestPermissions through a
 * headless fragment that receives the result) and calls the OnPermission back;
 * isHasPermission(..) checks them with ContextCompat.checkSelfPermission;
 * gotoPermissionSettings(context) opens the app's settings page.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * request() calls back at once when every permission is already held; otherwise a RequestFragment
 * asks for them in onAttach. In onRequestPermissionsResult it reports the granted and denied
 * permissions, with quick set when the system gives no rationale for a denied one, and then
 * removes itself.
 */
public final class XXPermissions {

    private final Activity activity;
    private final List<String> permissions = new ArrayList<String>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    /** 以 activity 发起请求 */
    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** 要申请的权限 */
    public XXPermissions permission(String... permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    /** 发起申请，结果回调 callback */
    public void request(OnPermission callback) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isHasPermission(activity, permission)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.hasPermission(new ArrayList<String>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = permissions.toArray(new String[0]);
        fragment.callback = callback;
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, RequestFragment.TAG).commitAllowingStateLoss();
    }

    /** 是否已有全部权限 */
    public static boolean isHasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** 打开本应用的系统设置页 */
    public static void gotoPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** 无界面的 Fragment，用来接收权限申请结果 */
    public static class RequestFragment extends Fragment {

        static final String TAG = "com.hjq.permissions.RequestFragment";
        private static final int REQUEST_CODE = 0x4A51;

        String[] permissions;
        OnPermission callback;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            for (int i = 0; i < perms.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(perms[i]);
                } else {
                    denied.add(perms[i]);
                }
            }
            if (perms.length == 0) {
                // 请求被打断时系统返回空结果，按全部拒绝处理
                denied.addAll(Arrays.asList(permissions));
            }
            Activity activity = getActivity();
            if (!granted.isEmpty()) {
                callback.hasPermission(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                // 拒绝后系统不再给出说明的，视为永久拒绝
                boolean quick = false;
                for (String permission : denied) {
                    if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        quick = true;
                    }
                }
                callback.noPermission(denied, quick);
            }
            if (activity != null) {
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}

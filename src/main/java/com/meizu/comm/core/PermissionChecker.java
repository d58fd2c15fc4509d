/*
 * Holds static permission checks for the app. Read-phone-state and write-storage require both
 * PhoneUtils.hasPermission and a granted ContextCompat runtime check. The remaining checks use
 * PhoneUtils alone, except install-packages, which also inspects the manifest.
 * checkRequiredPermissions logs an error for each missing Wi-Fi state, get-tasks, install-packages
 * or wake-lock permission and returns nothing.
 */
package com.meizu.comm.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public final class PermissionChecker {

    public static boolean hasReadPhoneStatePermission(Context context) {
        // The PhoneUtils check runs first; if it fails, the runtime check is skipped and false is
        // returned.
        return PhoneUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasWriteStoragePermission(Context context) {
        return PhoneUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查SDK所需的一些常用权限是否都有,检查结果只做提示,不影响SDK的工作流程
     */
    public static void checkRequiredPermissions(Context context) {
        if (!hasWifiStatePermission(context)) {
            DebugLog.error("LYLAds-PermissionChecker", "The " + Manifest.permission.ACCESS_WIFI_STATE + " permission does not exist!");
        }
        if (!hasGetTasksPermission(context)) {
            DebugLog.error("LYLAds-PermissionChecker", "The " + Manifest.permission.GET_TASKS + " permission does not exist!");
        }
        if (!hasInstallPackagesPermission(context)) {
            DebugLog.error("LYLAds-PermissionChecker", "The " + Manifest.permission.REQUEST_INSTALL_PACKAGES + " permission does not exist!");
        }
        if (!hasWakeLockPermission(context)) {
            DebugLog.error("LYLAds-PermissionChecker", "The " + Manifest.permission.WAKE_LOCK + " permission does not exist!");
        }
    }

    public static boolean hasInternetPermission(Context context) {
        return PhoneUtils.hasPermission(context, Manifest.permission.INTERNET);
    }

    public static boolean hasNetworkStatePermission(Context context) {
        return PhoneUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public static boolean hasWifiStatePermission(Context context) {
        return PhoneUtils.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
    }

    public static boolean hasGetTasksPermission(Context context) {
        return PhoneUtils.hasPermission(context, Manifest.permission.GET_TASKS);
    }

    /**
     * Below API 23 this returns true without checking. From 23 on, the permission must appear in
     * the package's requested permissions and also pass PhoneUtils; otherwise a warning is logged
     * and false is returned.
     */
    private static boolean hasInstallPackagesPermission(Context context) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean declaredInManifest = false;
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                        PackageManager.GET_PERMISSIONS);
                String[] requestedPermissions = pi.requestedPermissions;
                // Scans the requested permissions in order and stops at the first match.
                for (String permission : requestedPermissions) {
                    if (Manifest.permission.REQUEST_INSTALL_PACKAGES
                            .equals(permission)) {
                        declaredInManifest = true;
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            hasPermission = declaredInManifest
                    && PhoneUtils.hasPermission(context, Manifest.permission.REQUEST_INSTALL_PACKAGES);
            if (!hasPermission) {
                Log.w("mz_mob_tag", "Manifest.permission#REQUEST_INSTALL_PACKAGES " +
                        "may not be declared in AndroidManifest.xml.");
            }
        }
        return hasPermission;
    }

    public static boolean hasWakeLockPermission(Context context) {
        return PhoneUtils.hasPermission(context, Manifest.permission.WAKE_LOCK);
    }
}

/*
 * Caches, in static fields, the host app's label, package name, version name and code, first
 * install time, device identifier and cache and files directory paths. init fills them once from a
 * Context, so other code can read them later without one.
 */
package com.meizu.comm.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {

    /**
     * 应用名称
     */
    public static String appName = "";
    /**
     * 应用版本名称
     */
    public static String versionName = "";
    /**
     * 应用包名
     */
    public static String packageName = "";
    /**
     * 应用版本号
     */
    public static long versionCode = 0;
    /**
     * 应用首次安装时间
     */
    public static long firstInstallTime = 0;
    /**
     * 应用缓存目录
     */
    public static String cacheDir = null;
    /**
     * 应用私有文件保存目录
     */
    public static String filesDir = null;
    /**
     * 设备标识符
     */
    public static String deviceId = "";

    private static boolean hasInit = false;

    /**
     * Only the first call does the work; later calls return true at once without reading anything
     * again. The result is true in every case, even when the lookups below failed.
     */
    public static boolean init(Context context) {
        if (!hasInit) {
            PackageManager packageManager = context.getPackageManager();
            // Any failure in this block is swallowed. Fields set before the throwing step keep
            // their new values, and the rest keep their defaults (empty strings and zero).
            try {
                appName = context.getApplicationInfo().loadLabel(packageManager).toString();
                packageName = context.getPackageName();

                PackageInfo packageInfo = packageManager.getPackageInfo(
                        context.getPackageName(), 0);
                versionName = packageInfo.versionName;
                versionCode = packageInfo.versionCode;
                firstInstallTime = packageInfo.firstInstallTime;
                deviceId = DeviceInfo.getInstance().getDeviceId(context);

            } catch (Throwable e) {
            }

            // These run outside the try, so the directory paths are filled even when the package
            // lookup failed. hasInit is set either way, so a failed lookup is never retried.
            cacheDir = context.getCacheDir().getAbsolutePath();
            filesDir = context.getFilesDir().getAbsolutePath();
            hasInit = true;
        }
        return true;
    }
}

/*
 * Small device queries: the app's version name, or "" when the package lookup fails, and whether
 * this app's process is in the foreground.
 */
package com.misarel.hei.android.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SysUtils {
    private static final String TAG = "[SysUtils] ";

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            HeLog.e(TAG, "getVersionName", e);
            return "";
        }
    }

    /**
     * True when this app's process is the one the user sees.
     */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process counts only when its name equals the package name and its importance is
            // exactly IMPORTANCE_FOREGROUND, so a separate process such as "pkg:push" never
            // matches.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}

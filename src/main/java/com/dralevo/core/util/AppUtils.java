package com.dralevo.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.List;

public class AppUtils {

    public static int getVersionCode(Context context) {
        return getVersionCodeOf(context, null);
    }

    public static int getVersionCodeOf(Context context, String packageName) {
        int verCode = 0;
        if(packageName==null){
            packageName=context.getPackageName();
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            verCode = packageInfo.versionCode;
        } catch (Exception e) {

        }
        return verCode;
    }

    /**
     * 判断APP是否在后台，传入参数为Activity的Context,Service传入参数为Service的Context
     *
     * @param context
     * @return true:后台，false:前台
     */
    public static boolean isAppInBackground(Context context) {
        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
                if (appProcesses != null && appProcesses.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                        // 200 = 可见, 100 = 前台
                        if (appProcess.processName.equals(context.getPackageName())
                                && appProcess.importance != 200 && appProcess.importance != 100) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }
        return false;
    }

    public static void installApk(Context context,String path){
        Intent i = new Intent(Intent.ACTION_VIEW );
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        context.startActivity(i);
    }
}

/*
 * Reads device facts through the shared application instance. getDeviceId joins the telephony
 * device ID, the Android ID and the Wi-Fi MAC address into one string and passes it to
 * AppUtils.encode. isExternalStorageMounted checks the storage state, and isNotificationEnabled
 * asks the app-ops service whether this package may post notifications. Each method fetches its
 * own system services on every call, and none keeps state between calls.
 */
package com.dralevo.core.util;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dralevo.fenxiao.MyApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class DeviceUtils {
    /**
     * Binary size steps: kilobyte is 1024, so megabyte is 1048576 and gigabyte is 1073741824.
     */
    static long kilobyte = 1024;
    static long megabyte = kilobyte * kilobyte;
    static long gigabyte = megabyte * kilobyte;
    /**
     * The pattern 0.00 always prints two decimals, so 1.5 becomes 1.50.
     */
    final static DecimalFormat decimalFormat = new DecimalFormat("0.00");

    /**
     * 获取设备ID
     */
    public static String getDeviceId() {
        Context context = MyApplication.getInstance();
        // Each part starts empty, and a null from any source is skipped below, so the joined
        // string holds only the parts that were found.
        String deviceId = "";
        String androidId = "";
        String macAddress = "";
        TelephonyManager TelephonyMgr = (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (TelephonyMgr != null) {
            deviceId = TelephonyMgr.getDeviceId();
        }

        ContentResolver cr = context.getContentResolver();
        if (cr != null) {
            androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
        }

        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        if (wm != null) {
            macAddress = wm.getConnectionInfo().getMacAddress();
        }

        // Parts are appended in a fixed order with no separator, so the same three source values
        // always give the same string.
        StringBuilder sb = new StringBuilder();
        if (deviceId != null) {
            sb.append(deviceId);
        }
        if (androidId != null) {
            sb.append(androidId);
        }
        if (macAddress != null) {
            sb.append(macAddress);
        }

        return AppUtils.encode(sb.toString());
    }


    /**
     * 判断外部存储是否可用
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 查看通知开关状态，无法判断时视为打开
     */
    public static boolean isNotificationEnabled() {
        boolean isOpened = false;
        try {
            Context context = MyApplication.getInstance();
            AppOpsManager mAppOps = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getPackageName();
            // checkOpNoThrow and OP_POST_NOTIFICATION are looked up by reflection. The op code
            // read from the field is then checked against this app's uid and package name.
            Method checkOp = AppOpsManager.class.getMethod("checkOpNoThrow",
                    Integer.TYPE, Integer.TYPE, String.class);
            Field field = AppOpsManager.class.getDeclaredField("OP_POST_NOTIFICATION");
            field.setAccessible(true);
            // Field.get ignores its argument for a static field, so the Integer.class passed here
            // plays no part.
            int value = (Integer) field.get(Integer.class);
            int mode = (Integer) checkOp.invoke(mAppOps, value, appInfo.uid, pkg);
            // Only MODE_ALLOWED counts as enabled; any other mode gives false.
            isOpened = mode == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            e.printStackTrace();
            isOpened = true;
        }
        return isOpened;
    }

}

/*
 * Static helpers that read the app's own package data (version code and name, background state),
 * launch an APK install, and check or transform strings: decimal rounding, an allowed-character
 * scan, a mobile-number pattern and the MD5 hex naming used by AppFileHelper for APK files. The
 * package lookups swallow failures and return 0 or an empty string instead of throwing.
 */
package com.dralevo.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.dralevo.fenxiao.MyApplication;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Number formatting, hashing, input checks and app facts.
 */
public class AppUtils {

    public static int getVersionCode(Context context) {
        return getVersionCodeOf(context, null);
    }

    public static int getVersionCodeOf(Context context, String packageName) {
        int verCode = 0;
        // A null package name means the calling app's own package.
        if(packageName==null){
            packageName=context.getPackageName();
        }
        // A missing package or any other lookup failure leaves the default 0.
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
                    // Only this app's process counts, and any importance other than the two listed
                    // marks it as background; if the process is not in the list the loop ends and
                    // false is returned.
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

    /**
     * 13912345678 matches; 12912345678 fails on the second digit, and a 10-digit number fails the
     * length.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * ASCII and full-width Chinese punctuation plus space; letters and digits are allowed
     * separately by Character.isLetterOrDigit.
     */
    private static final String ALLOWED_PUNCTUATION = " ,.!?_-，。！？、";

    /**
     * Rounds half up to the given number of decimals, keeping trailing zeros: 3.456 with 2 gives
     * "3.46", 3 gives "3.00".
     */
    public static String formatDecimal(double value, int scale) {
        return formatDecimal(value, scale, RoundingMode.HALF_UP);
    }

    public static String formatDecimal(double value, int scale, RoundingMode mode) {
        // BigDecimal.valueOf goes through Double.toString, so 2.675 at scale 2 gives 2.68 rather
        // than the 2.67 that the raw binary double would round to.
        return BigDecimal.valueOf(value).setScale(scale, mode).toPlainString();
    }

    /**
     * True, after showing the message, when the text holds anything but letters, digits, spaces
     * and common punctuation (symbols such as @#$ and emoji).
     */
    public static boolean containsIllegalChars(String text, String message) {
        // Steps by code point so a surrogate-pair emoji is tested as one character, not two
        // halves; the message is shown once, at the first offending character.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (!Character.isLetterOrDigit(codePoint) && ALLOWED_PUNCTUATION.indexOf(codePoint) < 0) {
                ToastUtils.showShort(MyApplication.getInstance(), message);
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    /**
     * Mainland mobile number: 11 digits starting with 13 to 19.
     */
    public static boolean isMobile(String mobile) {
        // Null is rejected instead of throwing.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0-255 so -1 prints as ff, and %02x keeps
                // leading zeros, so the 16-byte digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are required on every Java platform, so the checked exception is
            // wrapped rather than declared.
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any lookup failure gives an empty string rather than null.
            return "";
        }
    }

    /**
     * Folder for the upload recorder's resume records.
     */
    public static String getRecordDir(Context context) {
        // Under the internal cache folder; mkdirs runs on every call and does nothing when the
        // folder exists.
        File dir = new File(context.getCacheDir(), "upload_record");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

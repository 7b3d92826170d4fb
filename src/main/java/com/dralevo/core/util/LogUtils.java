/*
 * Writes log lines to a file on external storage when switched on. All three log overloads end in
 * log(String, Throwable, String), which acts only while the static fileLogEnabled flag is true. In
 * that case the message, with the throwable's stack trace appended if one is given, goes to
 * writeToFile. writeToFile reopens the file in append mode on each call and prefixes each entry
 * with a timestamp. The public flags are plain static fields that any caller can change at
 * runtime.
 */
package com.dralevo.core.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志输出
 */
public class LogUtils {

    public static boolean logEnabled = true;
    public static boolean verboseEnabled = false;
    public static boolean infoEnabled = false;
    public static boolean warnEnabled = false;
    public static boolean errorEnabled = false;

    /**
     * Off by default, so no file is written until a caller sets this to true.
     */
    public static boolean fileLogEnabled = false;


    public static void log(String log) {
        log(log, null, "zhixiang");
    }


    public static void log(String log, String tag) {
        log(log, null, tag);
    }

    public static void log(String log, Throwable t, String tag) {
        if (logEnabled) {
        }
        if (fileLogEnabled) {
            logWithThrowable(log, t);
        }
    }

    private static void logWithThrowable(String log, Throwable t) {
        // The stack trace is appended directly after the message, with no separator.
        log = t != null ? log + Log.getStackTraceString(t) : log;
        writeToFile(log);
    }

    private static void writeToFile(String msg) {
        try {
            String state = Environment.getExternalStorageState();
            // When external storage is not mounted, the message is dropped.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File dir = new File(Environment.getExternalStorageDirectory() + "/zhixiang/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File logFile = new File(Environment.getExternalStorageDirectory()
                        + "/zhixiang/zhixiang.log");
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // true: append to the file

                FileOutputStream fos = new FileOutputStream(logFile, true);
                try {
                    Date date = new Date(System.currentTimeMillis());
                    // A new formatter is made on each call, so calls share no formatter state.
                    SimpleDateFormat f = new SimpleDateFormat(
                            "[yyyy-MM-dd HH:mm:ss] ");
                    fos.write(f.format(date).getBytes());
                    fos.write(msg.getBytes());
                    // Each entry ends with CRLF, giving one line per call unless the message
                    // itself contains line breaks.
                    fos.write("\r\n".getBytes());
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (FileNotFoundException ex) {
            // Errors go only to logcat; the caller never sees them.
            Log.w("LogUtils", "log file not found", ex);
        } catch (Exception e) {
            Log.w("LogUtils", "failed to write log file", e);
        }
    }

}

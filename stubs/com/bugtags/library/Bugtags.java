/*
 * Stand-in for the Bugtags feedback SDK (not served here): a plain stand-in with the calls the
 * app makes; reporting is not rebuilt, so every call does nothing.
 */
package com.bugtags.library;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;

public class Bugtags {

    public static final int BTGInvocationEventNone = 0;

    public static void start(String appKey, Application application, int invocationEvent) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }

    public static void setAfterSendingCallback(BugtagsCallback callback) {
    }

    public static void invoke() {
    }
}

/*
 * Shows short messages to the user in one of two ways, chosen by MyApplication's enabled flag.
 * When the flag is set, a single cached system Toast with a custom layout is reused and its text
 * replaced. Otherwise an in-window ToastHelper is shown, but only for an Activity that is not
 * finishing. All public show methods route through showToast except showIconToast, which uses its
 * own cached Toast with an icon layout. The cached Toasts live in static fields and are built on
 * first use.
 */
package com.dralevo.core.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dralevo.core.view.ToastHelper;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;

/**
 * 土司Toast类的实现
 *
 */

public class ToastUtils {

    /**
     * Holds the last in-window toast created; each call replaces it.
     */
    private static ToastHelper activityToast;

    private static Toast toast;

    private static Toast iconToast;

    /**
     * When the flag is off and the context is not an Activity, or the Activity is finishing,
     * nothing is shown.
     */
    private static void showToast(Context context, String msg, int duration) {
        if (MyApplication.getInstance().enabled) {
            showSystemToast(context, msg, duration);
        } else {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    showActivityToast(activity, msg, duration);
                }
            }
        }

    }

    private static void showSystemToast(Context context, String msg, int duration) {
        // The Toast is built once; later calls only change the duration and text on the same
        // Toast.
        if (toast == null) {
            // The application context is used so the cached Toast does not hold the first caller's
            // Activity.
            final Context appContext = context.getApplicationContext();
            toast = new Toast(appContext);
            View v = LayoutInflater.from(appContext).inflate(R.layout.toast, null);
            TextView textView = (TextView) v;
            double screenWidthPx = DensityUtils.getDisplayMetrics(appContext).widthPixels;
            // Text wraps at 90% of the screen width in pixels, so a 1080 px screen gives 972 px.
            double screenWidthDp = screenWidthPx * 0.9;
            int maxWidth = (int) screenWidthDp;
            textView.setMaxWidth(maxWidth);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setView(v);
        }

        toast.setDuration(duration);
        // The cast works only because the root of the layout is a TextView, as the cast above also
        // needs.
        TextView v = (TextView) toast.getView();
        v.setText(msg);

        VdsAgent.showToast((Toast) toast);
    }


    private static void showActivityToast(Activity activity, String msg, int duration) {
        activityToast = ToastHelper.show(activity, msg, duration);
        activityToast.setMessage(msg);
        activityToast.fadeInAndHide();
    }


    public static void showLong(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public static void showShort(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showShortRes(Context context, int resid) {
        String msg = context.getResources().getString(resid);
        showShort(context, msg);
    }

    public static void showNetworkError() {

        // This uses the application instance rather than an Activity, so a toast appears only when
        // the enabled flag is set.
        Context context = MyApplication.instance;
        String str = "网络不可用";
        ToastUtils.showShort(context, str);
    }

    public static void showIconToast(String msg) {
        if (iconToast == null) {
            Context _ct = MyApplication.instance;
            iconToast = new Toast(_ct);
            LinearLayout v = (LinearLayout) LayoutInflater.from(_ct).inflate(R.layout.toast_icon, null);
            TextView textView = (TextView) v.findViewById(R.id.tv_toast_content);
            double screenWidthPx = DensityUtils.getDisplayMetrics(_ct).widthPixels;
            double screenWidthDp = screenWidthPx * 0.9;
            int maxWidth = (int) screenWidthDp;
            textView.setMaxWidth(maxWidth);
            iconToast.setView(v);
            iconToast.setGravity(Gravity.CENTER, 0, 0);
        }
        // A duration of 0 equals Toast.LENGTH_SHORT.
        iconToast.setDuration(0);
        View v = iconToast.getView();
        // The text view is looked up again from the cached view, because the one found at creation
        // is not kept in a field.
        TextView contentText = (TextView) v.findViewById(R.id.tv_toast_content);
        contentText.setText(msg);
        VdsAgent.showToast((Toast) iconToast);
    }

}

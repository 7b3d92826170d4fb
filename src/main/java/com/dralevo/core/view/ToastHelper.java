/*
 * Shows an in-window toast by putting a TextView into the activity's content container. show keeps
 * one helper for the most recent activity, rebuilds it when the activity changes, sets the
 * duration from the type and sets the text. The caller then calls fadeInAndHide, which fades the
 * view in and posts hideTask on a main-thread handler to fade it out later. A call while the toast
 * is still up only pushes the hide back. toastView and activity are static, so they always belong
 * to the latest helper.
 */
package com.dralevo.core.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.Constants;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.R;

public class ToastHelper {

    private static ToastHelper instance;
    private ViewGroup container;
    private static TextView toastView;
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;
    /**
     * Length in milliseconds of both the fade-in and the fade-out.
     */
    private final int fadeDuration = 600;
    private int displayDuration = 2000;
    /**
     * True from a fresh fade-in until the fade-out starts; fadeInAndHide uses it to choose between
     * restarting the toast and only rescheduling the hide.
     */
    private boolean animating = false;
    private Handler handler = null;
    int type;

    private final Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            //如果已经停止了,就不要刷新了
            if (activity instanceof BaseActivity){
                // For a BaseActivity that is not resumed, the toast is hidden at once without
                // animation. Clearing animating makes the next call fade in again.
                if (((BaseActivity) activity).lifecycleState == Constants.LIFE_CYCLE_RESUME){
                    toastView.startAnimation(fadeOutAnimation);
                }else{
                    animating = false;
                    toastView.setVisibility(View.GONE);
                }
            }else {
                toastView.startAnimation(fadeOutAnimation);
            }
        }
    };

    private static Activity activity;

    private ToastHelper(Activity activity) {
        this.activity = activity;
        handler = new Handler(Looper.getMainLooper());
        container = (ViewGroup) activity.findViewById(android.R.id.content);
        // Reuses a tv_toast already inflated into this content view, so a second helper for the
        // same activity does not add another one.
        toastView = (TextView) container.findViewById(R.id.tv_toast);

        if (toastView == null) {
            activity.getLayoutInflater().inflate(R.layout.toast, container, true);
            toastView = (TextView) container.findViewById(R.id.tv_toast);
            // Caps the width at 90% of the screen; on a 1080-pixel-wide display that is 972
            // pixels.
            toastView.setMaxWidth((int) (DensityUtils.getDisplayMetrics(activity).widthPixels * 0.9));
            // Centers the toast in the container; the cast relies on the content view giving
            // FrameLayout layout params.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toastView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            toastView.setLayoutParams(layoutParams);
        } else {
            LogUtils.log("之前已经加载过了toast");
        }

        // Hidden until fadeInAndHide makes it visible.
        toastView.setVisibility(View.GONE);
    }

    public static ToastHelper show(Activity activity, String message, int type) {
        LogUtils.log("result:" + instance);
        if (instance == null) {
            instance = new ToastHelper(activity);
        } else if (ToastHelper.activity != activity) {
            LogUtils.log("切换Activity:" + activity);
            instance = new ToastHelper(activity);
        }
        // Only prepares the duration and text; nothing appears until fadeInAndHide is called on
        // the returned helper.
        instance.setType(type);
        toastView.setText(message);
        return instance;
    }

    public void setType(int type) {
        this.type = type;
        // Type 1 stays up for 2500 ms; any other type stays up for 1500 ms.
        if (type == 1) {
            displayDuration = 2500;
        } else {
            displayDuration = 1500;
        }
    }

    public void fadeInAndHide() {
        //一值刷新取消之前的延时任务
        if (animating) {
            // Removing before posting keeps a single pending hide and restarts the timer; shown at
            // 0 ms and called again at 1000 ms with 1500 ms, the toast hides at 2500 ms.
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, displayDuration);
        } else {
            animating = true;
            // The animations are rebuilt for each fresh showing; hideTask reads the
            // fadeOutAnimation field, so it runs this one.
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(fadeDuration);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Cleared when the fade-out starts, so a call made during the fade-out starts
                    // a new fade-in.
                    animating = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toastView.setVisibility(View.GONE);
                }
            });

            toastView.setVisibility(View.VISIBLE);
            fadeInAnimation.setDuration(fadeDuration);
            toastView.startAnimation(fadeInAnimation);

            // The delay counts from the start of the fade-in, so the 600 ms fade-in is part of the
            // display time.
            handler.postDelayed(hideTask, displayDuration);
        }
    }

    public void setMessage(CharSequence message) {
        // Changes only the text, leaving visibility and the pending hide as they are.
        if (instance != null) {
            if (toastView != null) {
                toastView.setText(message);
            }
        }
    }
}

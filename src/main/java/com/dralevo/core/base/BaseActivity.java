/*
 * Base for the app's activities: onCreate adds the activity to ActivityStack, builds presenters,
 * inflates the layout and calls initViews, initData and initListeners in that order, and onResume,
 * onPause, onStop and onDestroy do their own work before calling the same method on each non-null
 * presenter. Alongside this it records lifecycleState, reports pages and touches to analytics and
 * Bugtags, registers with EventBus unless disabled, tracks one progress dialog, drops quick repeat
 * taps, and opens a feedback menu on shake while the user's shake setting is on.
 */
package com.dralevo.core.base;

import android.app.Dialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsCallback;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.Constants;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.dialog.DialogCallback;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.DeviceUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.util.ViewUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity implements ApiCallback {
    public final String tag = getClass().getSimpleName();

    // 生命周期状态：1 创建，2 启动，3 恢复，4 暂停，5 停止，6 销毁
    public int lifecycleState;

    protected boolean touchLocked;

    /**
     * Read once in onCreate, so a subclass must set it in a field initializer or before calling
     * super.onCreate to skip DensityUtils.adjust.
     */
    protected boolean statusBarDisabled;

    protected boolean fullScreen;

    /**
     * Read in both onCreate and onDestroy; it must hold the same value at both points so register
     * and unregister stay paired.
     */
    protected boolean eventBusDisabled;

    public BaseTitleBar titleBar;

    /**
     * These empty-state views are looked up after the three init methods have run, so they are
     * still null inside them, and they stay null when the layout has no R.id.ll_empty.
     */
    protected LinearLayout emptyLayout;

    protected LinearLayout emptyContent;

    protected ImageView emptyIcon;

    protected TextView emptyDescribe;

    protected TextView emptyHint;

    protected Button emptyButton;

    private Dialog progressDialog = null;

    private String pageName = getClass().getSimpleName();

    /**
     * Checked together with the user's stored setting before a shake opens the feedback menu; a
     * subclass can set it false to keep its page from opening it.
     */
    protected boolean shakeEnabled=true;

    private ShakeDetector shakeDetector;

    /**
     * Static, so one double-click window is shared by all activities deriving from this class.
     */
    private static long lastTouchTime = 0;

    private Vibrator vibrator;

    private Dialog shakeDialog;

    boolean feedbackSent;

    /**
     * Filled by createPresenters in onCreate before the layout is inflated, so the init methods
     * can use presenters; entries may be null and every loop skips them.
     */
    private List<BasePresenter> presenters;

    protected abstract BasePresenter createPresenter();

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initListeners();

    /**
     * Unchecked cast: with erased generics a wrong type fails with ClassCastException where the
     * caller assigns the result, not inside this method.
     */
    @SuppressWarnings("unchecked")
    protected <T> T cast(Object object) {
        return (T) object;
    }

    @SuppressWarnings("unchecked")
    protected <T> T findView(int viewId) {
        return cast(findViewById(viewId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("onCreate:" + this);
        lifecycleState = Constants.LIFE_CYCLE_CREATE;
        ActivityStack.getInstance().addActivity(this);
        if (!statusBarDisabled) {
            DensityUtils.adjust(this);
        }
        initPresenters();
        // A layout id of 0 skips inflation, ButterKnife binding and all three init calls; the
        // empty-state lookup below then has no layout to search.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            ButterKnife.bind(this);
            initViews();
            initData();
            initListeners();
        }
        if (!eventBusDisabled) {
            EventBus.getDefault().register(this);
        }
        emptyLayout = findView(R.id.ll_empty);
        if (emptyLayout != null) {
            emptyContent = (LinearLayout) emptyLayout.findViewById(R.id.ll_empty_content);
            emptyIcon = (ImageView) emptyLayout.findViewById(R.id.iv_empty_icon);
            emptyDescribe = (TextView) emptyLayout.findViewById(R.id.tv_empty_describe);
            emptyHint = (TextView) emptyLayout.findViewById(R.id.tv_empty_hint);
            emptyButton = (Button) emptyLayout.findViewById(R.id.btn_empty);
        }

        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onCreate();
                }
            }
        }

    }

    private void initPresenters() {
        presenters = createPresenters();
    }

    /**
     * The default wraps the single createPresenter result, which may be null; a subclass can
     * override this to return several presenters, notified in list order.
     */
    protected List<BasePresenter> createPresenters() {
        List<BasePresenter> presenters = new ArrayList<>();
        presenters.add(createPresenter());
        return presenters;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.log("onStart:" + this);
        lifecycleState = Constants.LIFE_CYCLE_START;
        MyApplication application = MyApplication.getInstance();
        // onStop stores AppUtils.isAppInBackground in this flag. When it is true, the next onStart
        // refreshes the logged-in user once and clears the flag.
        if (application.initialized) {
            LogUtils.log("从后台到前台");
            boolean networkAvailable = NetworkUtil.isNetworkAvailable();
            // User data is refreshed only with a network connection and a stored login, but the
            // flag is cleared either way, so a later onStart with no new trip to the background
            // skips this block.
            if (networkAvailable && SPEngine.getSPEngine().isLoginState()) {
                application.refreshUserData();
            }
            application.initialized = false;
            // The report option of the feedback menu reads this value, and it is refreshed only
            // here, on a return from the background.
            application.enabled = DeviceUtils.isNotificationEnabled();
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * Each call creates a new detector; a shake opens the menu only when the user's setting is on,
     * no shake dialog is showing, shakeEnabled is true and the activity isn't finishing, vibrating
     * for 400 ms first.
     */
    protected void startShakeDetector() {
        shakeDetector = new ShakeDetector(BaseActivity.this);
        shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                LogUtils.log("onShake");
                if (SPEngine.getSPEngine().getUserInfo().isOpenShakeFeedback() && (shakeDialog == null || !shakeDialog.isShowing()) && isShakeEnabled() && !isFinishing()) {
                    // 震动
                    vibrator.vibrate(400);
                    showFeedbackDialog();
                }
            }
        });
    }

    protected void stopShakeDetector() {
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
    }

    private void showFeedbackDialog() {
        LogUtils.log("showBugTagsWindow");
        if (SPEngine.getSPEngine().getUserInfo().isOpenShakeFeedback()) {
            final List<String> items = new ArrayList<>();
            items.add(getString(R.string.shake_has_issues));
            items.add(getString(R.string.shake_suggestion));
            items.add(getString(R.string.shake_shake_off));
            items.add(getString(R.string.shake_no_issues));
            shakeDialog = DialogManager.getInstance().showMenu(this, getString(R.string.shake_dialog_title), items, new DialogCallback() {
                @Override
                public void onChoice(int choice) {
                    // The chosen index is turned back into its resource text and compared with
                    // fixed literals; a row whose text matches no case, or a resource worded
                    // differently from its literal, reaches default and does nothing.
                    switch (items.get(choice)) {
                        case "遇到问题":
                            // The report path needs the flag onStart refreshes from
                            // DeviceUtils.isNotificationEnabled; while it is false only a toast is
                            // shown.
                            boolean hasFloatWindow = MyApplication.getInstance().enabled;
                            if (hasFloatWindow) {
                                Bugtags.invoke();
                                // Bugtags is reinitialized after the report is sent, and
                                // feedbackSent makes onDestroy do the same.
                                Bugtags.setAfterSendingCallback(new BugtagsCallback() {
                                    @Override
                                    public void run() {
                                        MyApplication.getInstance().initBugtags();
                                    }
                                });
                                dismissShakeDialog();
                                feedbackSent = true;
                            } else {
                                ToastUtils.showShort(BaseActivity.this, "请前往应用设置，开启悬浮窗");
                            }
                            break;
                        case "关闭摇一摇":
                            dismissShakeDialog();
                            stopShakeDetector();
                            // Clearing the stored setting makes every later onResume stop
                            // detection and dismiss the dialog instead of restarting it.
                            SPEngine.getSPEngine().getUserInfo().setOpenShakeFeedback(false);
                            break;
                        case "没啥事":
                            dismissShakeDialog();
                            break;
                        default:
                            break;
                    }
                }
            });
            shakeDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The reference is cleared only when the dialog was showing; a hidden dialog stays referenced,
     * and onShake's isShowing check still lets a new menu open.
     */
    private void dismissShakeDialog() {
        if (shakeDialog != null && shakeDialog.isShowing()) {
            shakeDialog.dismiss();
            shakeDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
        lifecycleState = Constants.LIFE_CYCLE_RESUME;
        if (titleBar != null) {
            titleBar.onResume();
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(pageName);
        LogUtils.log("onResume:" + this);
        // The setting is read on every resume, so a change takes effect the next time the page
        // comes to the front.
        boolean isOpenShakeFeedback = SPEngine.getSPEngine().getUserInfo().isOpenShakeFeedback();
        if (isOpenShakeFeedback) {
            startShakeDetector();
        } else {
            stopShakeDetector();
            dismissShakeDialog();
        }

        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onResume();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleState = Constants.LIFE_CYCLE_STOP;
        // The flag lives on the shared application object, so the next onStart of any BaseActivity
        // reads it, not only this one.
        boolean appInBackground = AppUtils.isAppInBackground(this);
        MyApplication.getInstance().initialized = appInBackground;
        LogUtils.log("onStop isBackground:" + MyApplication.getInstance().initialized);
        if (MyApplication.getInstance().initialized) {
        }
        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onStop();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
        lifecycleState = Constants.LIFE_CYCLE_PAUSE;
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(pageName);
        View view = getCurrentFocus();
        if (view == null) {
            ViewUtil.hideSoftInput(this.getWindow().getDecorView());
        } else {
            ViewUtil.hideSoftInput(view);
        }
        LogUtils.log("onPause:" + this);
        // Shake detection and its menu end on every pause; onResume decides again whether to
        // restart them.
        stopShakeDetector();
        dismissShakeDialog();
        if (titleBar != null) {
            titleBar.onPause();
        }
        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onPause();
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, String message) {
    }

    @Override
    protected void onDestroy() {
        lifecycleState = Constants.LIFE_CYCLE_DESTROY;
        ActivityStack.getInstance().removeActivity(this);
        dismissProgressDialog();
        LogUtils.log("onDestroy:" + this);
        if(feedbackSent){
            MyApplication.getInstance().initBugtags();
        }
        if (!eventBusDisabled) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                if (presenter != null) {
                    presenter.onDestroy();
                }
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, String message, Object result) {
    }

    /**
     * Ends the wait dialog once a request has been answered.
     */
    public void onSuccess() {
        dismissProgressDialog();
    }

    public void onFailure(String message) {
        ToastUtils.showShort(MyApplication.getInstance(), message);
    }

    /**
     * 显示进度对话框
     */
    public void showWaitDialog() {
        showProgressDialog(getString(R.string.wait_moment));
    }

    public void showProgressDialog(String message) {
        // Because && binds tighter than ||, a dialog is created when none exists, even while
        // finishing, or when the existing one is hidden and the activity isn't finishing; a
        // showing dialog is kept and its message is not changed.
        if (progressDialog == null || !progressDialog.isShowing() && !isFinishing()) {
            progressDialog = DialogManager.getInstance().showProgress(this, message);
        }
    }

    public void showCancelableProgressDialog(String message, boolean isCancelable) {
        // Same guard as showProgressDialog; isCancelable is applied to back-press and
        // outside-touch cancellation, and only when a new dialog is created here.
        if (progressDialog == null || !progressDialog.isShowing() && !isFinishing()) {
            progressDialog = DialogManager.getInstance().showProgress(this, message);
            progressDialog.setCancelable(isCancelable);
            progressDialog.setCanceledOnTouchOutside(isCancelable);
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Bugtags.onDispatchTouchEvent(this, event);
        // Only ACTION_DOWN is filtered; returning true consumes that down without passing it to
        // the views, while later events of the gesture are still dispatched.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 判断是否双击
            if (!touchLocked && isFastDoubleClick()) {
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 防止快速点击
     *
     * @return 是否快速点击
     */
    public synchronized static boolean isFastDoubleClick() {
        // Example: with lastTouchTime 1000, a down at 1200 gives 200 and is dropped without
        // updating the time; a down at 1350 gives 350, passes and sets lastTouchTime to 1350. A
        // negative difference also passes and resets it.
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastTouchTime;
        if (timeD >= 0 && timeD <= 300) {
            return true;
        } else {
            lastTouchTime = currentTime;
            return false;
        }
    }


    /**
     * 是否打开了摇一摇反馈
     */
    private boolean isShakeEnabled() {
        return shakeEnabled;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity eventEntity) {

    }
}

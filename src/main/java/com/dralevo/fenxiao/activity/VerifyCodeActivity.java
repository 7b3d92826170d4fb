/*
 * Lets the user confirm a phone number by typing a four-character code sent to it. initData reads
 * the number from the intent, builds a main-thread Handler and calls requestCode. requestCode
 * starts a 60-second Timer and asks the user API to send the code, and each Timer tick posts
 * message 1 so the button label changes on the main thread. Every edit of the hidden input is
 * mirrored into four digit cells, and a complete four-character entry calls bindPhone. Replies
 * come back through onSuccess and onFailure, told apart by request codes 9 and 10.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.util.ViewUtil;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.helper.AnalyticsHelper;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which callers pass the phone number; a missing extra leaves mobile
     * null, and the label then reads 已发送至null through string concatenation.
     */
    public static String EXTRA_MOBILE = "mobile";
    /**
     * 验证码输入框
     */
    EditText codeInput;
    /**
     * 第一位验证码
     */
    TextView codeDigit1;
    /**
     * 第2位验证码
     */
    TextView codeDigit2;
    /**
     * 第3位验证码
     */
    TextView codeDigit3;
    /**
     * 第4位验证码
     */
    TextView codeDigit4;
    /**
     * 获取验证码按钮，同时显示倒计时
     */
    TextView sendMsgView;
    String mobile;
    TextView mobileView;
    Handler handler;
    /**
     * Seconds left before the resend button is enabled again; it is decremented on the Timer
     * thread and read by the Handler.
     */
    int countdown;
    /**
     * Self-reference set in initData, used by the inner classes as the context and callback target
     * for toasts and API calls.
     */
    VerifyCodeActivity activity;
    /**
     * Timer and task of the running countdown; cancelCountdown and startCountdown use null to tell
     * that no countdown is running.
     */
    Timer timer;
    TimerTask timerTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_verify_code;
    }

    @Override
    protected void initViews() {
        codeInput = (EditText) findView(R.id.et_verify_code);
        codeDigit1 = (TextView) findView(R.id.tv_verify_code_1);
        codeDigit2 = (TextView) findView(R.id.tv_verify_code_2);
        codeDigit3 = (TextView) findView(R.id.tv_verify_code_3);
        codeDigit4 = (TextView) findView(R.id.tv_verify_code_4);
        sendMsgView = (TextView) findView(R.id.tv_send_msg);
        mobileView = (TextView) findView(R.id.tv_mobile);
    }

    @Override
    protected void initData() {
        activity = this;

        Intent intent = getIntent();
        mobile = intent.getStringExtra(EXTRA_MOBILE);

        mobileView.setText("已发送至" + mobile);

        // Created before requestCode() starts the countdown, because timer ticks post to it. It
        // is built on the main thread, so message 1 updates the button there and not on the timer
        // thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // The timer is not stopped at zero, so every tick at or below zero lands
                        // in this else branch and re-applies the retry label and enabled state
                        // until cancelCountdown runs.
                        if (countdown > 0) {
                            sendMsgView.setText(countdown + "秒");
                        } else {
                            sendMsgView.setText("重新获取");
                            sendMsgView.setEnabled(true);
                        }

                        break;
                }
            }
        };

        requestCode();
        // 显示键盘
        ViewUtil.showSoftInput(codeInput);
    }

    @Override
    protected void initListeners() {
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Offline edits are neither mirrored nor submitted, so the digit cells keep their
                // old content until a later edit while online.
                if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showNetworkError();
                } else {
                    showCode(s.toString());
                    // 验证码输入完整，提交绑定
                    if (s.toString().length() == 4) {
                        // 显示等待对话框
                        showCancelableProgressDialog(getResources().getString(R.string.wait_moment), false);
                        // Only an entry of exactly four characters submits; a fifth character
                        // makes the length 5 and sends nothing.
                        ApiProvider.getUserApi().bindPhone(activity, mobile, s.toString());
                    }
                }
            }
        });
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME next action only reports a missing network; returning false leaves the
                // editor's own handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (!NetworkUtil.isNetworkAvailable()) {
                        ToastUtils.showNetworkError();
                    }
                }
                return false;
            }
        });

        sendMsgView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer here means no more ticks post to the handler once the screen is
        // destroyed.
        cancelCountdown();
    }

    private void requestCode() {
        // The countdown starts before the request goes out, so the button is disabled at once;
        // offline, neither happens and only the error toast shows.
        if (NetworkUtil.isNetworkAvailable()) {
            startCountdown();
            ApiProvider.getUserApi().sendVerificationCode(this, mobile);
        } else {
            ToastUtils.showNetworkError();
        }
    }

    /**
     * 将验证码逐位显示
     */
    private void showCode(String s) {

        // The cells are cleared first, so a shorter string than before leaves no stale digits, and
        // characters past the fourth have no cell. For "12" the first two cells show 1 and 2 and
        // the other two stay empty.
        char[] chars = s.toCharArray();
        // 清除所有TextView的显示
        clearCodeDigits();
        for (int i = 0; i < chars.length; i++) {
            switch (i) {
                case 0:
                    codeDigit1.setText(String.valueOf(chars[i]));
                    break;
                case 1:
                    codeDigit2.setText(String.valueOf(chars[i]));
                    break;
                case 2:
                    codeDigit3.setText(String.valueOf(chars[i]));
                    break;
                case 3:
                    codeDigit4.setText(String.valueOf(chars[i]));
                    break;
            }
        }
    }

    /**
     * 清空各位验证码的显示
     */
    private void clearCodeDigits() {
        codeDigit1.setText("");
        codeDigit2.setText("");
        codeDigit3.setText("");
        codeDigit4.setText("");
    }

    @Override
    public void onSuccess(int requestCode, String requestUrl, Object object) {
        super.onSuccess(requestCode, requestUrl, object);
        // A non-null reply tagged 9 always ends in a toast; on failure, either of the two listed
        // codes also finishes this screen before the server message is shown.
        if (9 == requestCode) {
            if (object != null) {
                BaseOldEntity entity = (BaseOldEntity) object;
                if (entity.isSuccess()) {
                    ToastUtils.showShort(activity, "验证码已发送，请稍作等待");
                } else {
                    if ("120023".equals(entity.code) || "120024".equals(entity.code)) {
                        finish();
                    }
                    ToastUtils.showShort(activity, entity.msg);
                }
            }
        } else if (10 == requestCode) {
            // Closes the wait dialog that was opened when four characters were entered.
            dismissProgressDialog();
            if (object != null) {
                BaseOldEntity entity = (BaseOldEntity) object;
                // This code is checked before isSuccess and logs the user out instead of
                // completing the bind.
                if ("000003".equals(entity.code)) {
                    MyApplication.getInstance().logout(1);
                } else if (entity.isSuccess()) {
                    ToastUtils.showShort(activity, "手机号码绑定成功");
                    // On success the number is saved in the stored user info and the login flag is
                    // set before MainActivity starts; this screen is not finished here.
                    SPEngine.getSPEngine().getUserInfo().setMobile(mobile);
                    SPEngine.getSPEngine().setLoginState(true);
                    MyApplication.getInstance().refreshUserData();
                    AnalyticsHelper.setUserId(mobile);
                    startActivity(new Intent(activity, MainActivity.class));
                } else {
                    // Clearing the input fires afterTextChanged with an empty string, which blanks
                    // all four cells and, at length zero, submits nothing, so the user can type a
                    // new code.
                    codeInput.setText("");
                    ToastUtils.showShort(activity, entity.msg);
                }
            }
        }
    }

    @Override
    public void onFailure(int requestCode, String failure) {
        super.onFailure(requestCode, failure);
        if (9 == requestCode) {
            ToastUtils.showShort(activity, "获取验证码失败");
        } else if (10 == requestCode) {
            dismissProgressDialog();
        }
    }

    private void startCountdown() {
        // Cancelling first keeps a repeated request from leaving two timers that both decrement
        // countdown.
        cancelCountdown();
        countdown = 60;
        sendMsgView.setEnabled(false);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdown--;
                handler.sendEmptyMessage(1);
            }
        };
        // With zero delay the first tick runs at once, so the label reads 59秒 right away and the
        // retry label appears about 59 seconds later.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Fields that are already null are skipped, so this can run both before a new countdown and
     * from onDestroy.
     */
    private void cancelCountdown() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // While a countdown runs the button is disabled; otherwise each click requests a new code
        // and restarts the countdown.
        requestCode();
    }
}

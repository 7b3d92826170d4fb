/*
 * Collects a phone number as the first step of binding. The Next button is enabled only while
 * AppUtils.isMobile accepts the typed text, and a click opens VerifyCodeActivity with that number
 * when the network is available. The title bar's back view is hidden, and the back key exits the
 * whole app only when pressed twice within two seconds.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.util.ViewUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener {

    TextView mobileEdit;
    Button nextButton;

    String mobile;

    long lastBackPressTime;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_mobile;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        mobileEdit = (TextView) findView(R.id.et_mobile);
        nextButton = (Button) findView(R.id.btn_next);

        // With the left title-bar view gone, the double back press handled in onBackPressed is the
        // only way out of this screen.
        titleBar.getLeftView().setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        String savedMobile = null;
        if (StringUtils.isEmpty(savedMobile)) {
            // Next starts disabled, so an empty field cannot be submitted.
            nextButton.setEnabled(false);
        } else {
            mobileEdit.setText(savedMobile);
            mobile = savedMobile;
            nextButton.setEnabled(AppUtils.isMobile(mobile));
        }

        ViewUtil.showSoftInput(mobileEdit);
    }

    @Override
    protected void initListeners() {

        nextButton.setOnClickListener(this);

        mobileEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is copied into mobile on every edit, so onClick sends the current text,
                // which isMobile has just accepted for the button to be enabled.
                mobile = s.toString();
                nextButton.setEnabled(AppUtils.isMobile(mobile));
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_next:
                // Without a network only a toast is shown, and the user stays here to retry.
                if (NetworkUtil.isNetworkAvailable()) {
                    Intent intent = new Intent(this, VerifyCodeActivity.class);
                    intent.putExtra(VerifyCodeActivity.EXTRA_MOBILE, mobile);
                    startActivity(intent);
                } else {
                    ToastUtils.showNetworkError();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 退出
        long currentTimeMillis = System.currentTimeMillis();
        // lastBackPressTime starts at 0, so the first press always shows the toast. For example,
        // presses at 10000 and 11500 ms differ by 1500 and exit the app, while a second press at
        // 12500 ms differs by 2500 and restarts the wait.
        if (currentTimeMillis - lastBackPressTime > 2000) {
            ToastUtils.showShort(this, "再按一次退出");
            lastBackPressTime = currentTimeMillis;
        } else {
            MyApplication.getInstance().exitApp();
        }
    }
}

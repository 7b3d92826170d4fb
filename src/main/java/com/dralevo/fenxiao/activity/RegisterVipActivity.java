/*
 * Shows a single submit button that opens BuyWebActivity with no URL, so that screen loads its
 * default page, and turns Back into a press-twice control that exits the whole app.
 */
package com.dralevo.fenxiao.activity;

import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class RegisterVipActivity extends BaseActivity implements View.OnClickListener {
    Button submitButton;
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_vip;
    }

    @Override
    protected void initViews() {
        submitButton = findView(R.id.btn_submit);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
    }

    long lastBackPressTime;

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v);
        BuyWebActivity.launch(RegisterVipActivity.this, null);
    }

    @Override
    public void onBackPressed() {
        long backTime = System.currentTimeMillis();
        // Example: lastBackPressTime starts at 0, so the first press always shows the toast and
        // stores its time, say 10000. A press at 11500 (gap 1500, not over 2000) exits, while one
        // at 12001 (gap 2001) toasts again and restarts the window.
        if (backTime - lastBackPressTime > 2000L) {
            ToastUtils.showShort(this, "再按一次退出");
            lastBackPressTime = backTime;
        } else {
            // 关闭程序
            MyApplication.getInstance().exitApp();
        }
    }
}

/*
 * Shows a splash screen for two seconds and then routes to the guide, main or login screen.
 * initData posts a delayed message to a Handler. When the message arrives, a stored guide_version
 * other than 4 records 4 and opens GuideActivity; otherwise the stored login state picks
 * MainActivity or LoginActivity. onDestroy clears pending messages, so a splash closed early
 * starts nothing.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.helper.AnalyticsHelper;
import com.dralevo.fenxiao.presenter.BasePresenter;

/**
 * 功能: App启动闪屏页面
 */
public class LauncherActivity extends BaseActivity {

    Handler splashHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        AnalyticsHelper.init(this);
    }

    @Override
    protected void initData() {
        splashHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Any stored value other than 4, including the first launch, shows the guide once;
                // changing the number here and in the put below would show the guide again on
                // every install.
                if (SPEngine.getSPEngine().getInt("guide_version") == 4) {
                    if (SPEngine.getSPEngine().isLoginState()) {
                        startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(LauncherActivity.this, LoginActivity.class));
                    }
                } else {
                    SPEngine.getSPEngine().putInt("guide_version", 4);
                    startActivity(new Intent(LauncherActivity.this, GuideActivity.class));
                }
                finish();
            }
        };
        // The message code 1 is not checked by handleMessage; only the 2000 ms delay matters.
        splashHandler.sendEmptyMessageDelayed(1, 2000l);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onDestroy() {
        if (splashHandler != null) {
            splashHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * The empty override makes the back key do nothing during the splash.
     */
    @Override
    public void onBackPressed() {
    }
}

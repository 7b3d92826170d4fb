/*
 * Shows a static about screen: the title bar gets a fixed title and a text view shows the app's
 * version name, read through AppUtils from the application instance. No presenter, listeners or
 * network calls are involved.
 */
package com.dralevo.fenxiao.activity;

import android.widget.TextView;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class AboutActivity extends BaseActivity {

    private TextView versionText;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        titleBar.setTitleText("关于我们");
        versionText = (TextView) this.findViewById(R.id.tv_version);
    }

    @Override
    protected void initData() {
        String versionName = AppUtils.getVersionName(MyApplication.getInstance());
        // The name is inserted after a fixed prefix, so version name 1.4.2 displays as the prefix
        // followed by V 1.4.2.
        versionText.setText(String.format("当前版本：V %s", versionName));
    }

    @Override
    protected void initListeners() {
    }
}

/*
 * Shows a fixed screen from its layout with the title set in initViews; it makes no requests and
 * registers no listeners.
 */
package com.dralevo.fenxiao.activity;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class OpenMemberActivity extends BaseActivity {
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_menber;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        titleBar.setTitleText("开通会员");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }
}

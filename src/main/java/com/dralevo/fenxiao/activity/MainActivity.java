package com.dralevo.fenxiao.activity;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class MainActivity extends BaseActivity {

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }
}

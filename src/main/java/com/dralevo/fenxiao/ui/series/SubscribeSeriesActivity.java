/*
 * Activity that shows the series screen for subscribed series. It has no presenter of its own.
 * initViews sets the title from a string resource and places a PublicSeriesDetailFragment into
 * fl_container, created with the "from_subscribe" argument set to true, and initData and
 * initListeners do nothing.
 */
package com.dralevo.fenxiao.ui.series;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class SubscribeSeriesActivity extends BaseActivity {
    @BindView(R.id.fl_container)
    FrameLayout mFlContainer;

    @Override
    protected BasePresenter createPresenter() {
        // The work is done by the hosted fragment, which creates its own presenter.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_series_subscribe;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        titleBar.setTitleText(getString(R.string.title_series));

        PublicSeriesDetailFragment fragment = new PublicSeriesDetailFragment();
        Bundle data = new Bundle();
        // The fragment reads this flag in createPresenter; it turns off further paging and inverts
        // the adapter flag for this entry point.
        data.putBoolean("from_subscribe", true);
        fragment.setArguments(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, fragment);
        transaction.commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
    }
}

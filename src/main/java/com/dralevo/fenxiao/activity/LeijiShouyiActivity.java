/*
 * Shows the user's cumulative income and the today, this-week, this-month and last-month income
 * figures from the locally stored user info. initData paints the stored values at once and, when
 * online, asks the distributor API for fresh income. A successful response repaints by reading
 * SPEngine's user info again rather than the response fields, so the screen shows whatever
 * SPEngine holds when onSuccess runs.
 */
package com.dralevo.fenxiao.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.CommonTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.IncomeEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

/**
 * 功能: 累积收益页面
 */
public class LeijiShouyiActivity extends BaseActivity {

    TextView totalIncomeText;
    TextView todayIncomeText;
    TextView weekIncomeText;
    TextView monthIncomeText;
    TextView lastMonthIncomeText;

    TextView leftView;
    TextView titleView;
    ImageButton rightButton;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_leiji_shouyi;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which runs the base setup, and the status bar is colored
        // directly here instead.
        statusBarDisabled = true;
        DensityUtils.setStatusBarColor(this, 0xFFFE5252);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);

        totalIncomeText = (TextView) findView(R.id.tv_leijishouyi);
        todayIncomeText = (TextView) findView(R.id.tv_jinri);
        weekIncomeText = (TextView) findView(R.id.tv_benzhou);
        monthIncomeText = (TextView) findView(R.id.tv_benyue);
        lastMonthIncomeText = (TextView) findView(R.id.tv_shangyue);

        // The transparent divider here, together with the transparent background and white style
        // set in initData, lets the layout behind show through the title bar.
        titleBar.setDividerColor(Color.TRANSPARENT);
        leftView = titleBar.getLeftView();
        rightButton = ((CommonTitleBar) titleBar).getIb_right();
        titleView = titleBar.getTitleView();
    }

    @Override
    protected void initData() {
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBar.setWhiteStyle(true);

        // Drawn first from stored values, so the screen is filled even offline, when no request is
        // made.
        showIncome();

        if (NetworkUtil.isNetworkAvailable()) {
            ApiProvider.getDistributerApi().getIncome(this);
        }
    }

    @Override
    protected void initListeners() {
    }

    private void showIncome() {
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();

        // The cumulative total uses formatDecimal with 2 digits and no yen sign, unlike the other
        // four fields.
        totalIncomeText.setText(AppUtils.formatDecimal(userInfo.getCustomer_offer(), 2));
        // Two decimals with a yen sign, e.g. 12.5 becomes "¥12.50".
        todayIncomeText.setText(String.format("¥%.2f", userInfo.getDay_income()));
        weekIncomeText.setText(String.format("¥%.2f", userInfo.getWeek_income()));
        monthIncomeText.setText(String.format("¥%.2f", userInfo.getMonth_income()));
        lastMonthIncomeText.setText(String.format("¥%.2f", userInfo.getLast_month_income()));
    }

    @Override
    public void onSuccess(int stepId, String apiId, Object result) {
        super.onSuccess(stepId, apiId, result);
        if (result != null) {
            IncomeEntity entity = (IncomeEntity) result;
            // A null or non-success result leaves the earlier figures on screen.
            if (entity.isSuccess()) {
                showIncome();
            }
        }
    }

    @Override
    public void onFailure(int stepId, String apiId) {
        // Only delegates to the base class; the stored figures stay on screen.
        super.onFailure(stepId, apiId);
    }
}

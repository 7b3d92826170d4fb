/*
 * Lets the user withdraw the whole account balance. initData shows the stored balance to two
 * decimals, adds a title-bar action for the withdrawal history and enables submit only from a
 * balance of 100. Submit opens WithdrawNoticeDialog for that balance, and the dialog result
 * reaches onWithdrawDialogResult, which sends the withdrawal request. onSuccess applies a
 * successful reply tagged 302 to the local balance and closes the screen.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.widgets.WithdrawNoticeDialog;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {

    TextView balanceView;
    TextView alipayInfoView;
    Button submitButton;
    TextTitleBar textTitleBar;

    /**
     * Self-reference set in initData; the static helpers reach the context through it, so they
     * depend on initData having run.
     */
    WithdrawActivity activity;
    /**
     * Amount offered in the dialog; it is kept so the request and the later local balance update
     * use the same figure.
     */
    float withdrawAmount;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw;
    }

    @Override
    protected void initViews() {
        textTitleBar = (TextTitleBar) findView(R.id.titlebar);
        balanceView = (TextView) findView(R.id.tv_yue);
        submitButton = (Button) findView(R.id.btn_submit);
        alipayInfoView = (TextView) findView(R.id.tv_edit_alipay_info);
    }

    @Override
    protected void initData() {
        activity = this;

        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        // The balance is drawn in a font loaded from the app assets, and formatDecimal with 2
        // gives two decimal places.
        Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/number.ttf");
        balanceView.setTypeface(typeFace);
        balanceView.setText(AppUtils.formatDecimal(userInfo.getBalance(), 2));

        final TextView tvSetting = textTitleBar.getTv_right();
        tvSetting.setText("提现记录");
        tvSetting.setTextColor(ContextCompat.getColor(this, R.color.titlebar_btn_text_color));
        tvSetting.setVisibility(View.VISIBLE);

        tvSetting.setOnClickListener(WithdrawClickListener.create(this));
        // Enabled only for a balance of at least 100: a balance of 100 enables it, 99.99 leaves it
        // disabled.
        submitButton.setEnabled(userInfo.getBalance() >= 100);

    }

    // 点击“提现记录”时打开提现记录页
    static void openWithdrawHistory(WithdrawActivity activity, View view) {
        activity.startActivity(new Intent(activity.activity, WithdrawHistoryActivity.class));
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        alipayInfoView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_submit:
                SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                // The whole stored balance is taken as the amount; this screen offers no partial
                // withdrawal.
                withdrawAmount = userInfo.getBalance();
                new WithdrawNoticeDialog(this, withdrawAmount, WithdrawIndexListener.create(this)).show();
                break;
            case R.id.tv_edit_alipay_info: {
                AlipayInfoEditActivity.launch(this, false);
            }
            break;
        }
    }

    // 提现确认对话框的回调，which 为 -1 时提交提现请求
    static void onWithdrawDialogResult(WithdrawActivity activity, int which) {
        // Any other value of which closes the dialog without sending a request.
        if (-1 == which) {
            activity.showCancelableProgressDialog(activity.getString(R.string.wait_moment), false);
            SPEngine spEngine = SPEngine.getSPEngine();
            // The stored alipay_name and alipay_id values are read at submit time and sent with
            // the amount.
            ApiProvider.getDistributerApi()
                    .withdrawToWechat(activity.activity, activity.withdrawAmount, spEngine.getString("alipay_name"), spEngine.getString("alipay_id"));
        }
    }

    @Override
    public void onSuccess(int requestCode, String requestUrl, Object object) {
        super.onSuccess(requestCode, requestUrl, object);
        // The wait dialog is closed for every reply, whatever its request code.
        dismissProgressDialog();
        if (302 == requestCode) {
            BaseOldEntity entity = (BaseOldEntity) object;
            if (entity.isSuccess()) {
                ToastUtils.showShort(activity, entity.msg);
                SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
                // The local balance drops by the withdrawn amount at once (150.5 minus 150.5
                // leaves 0), and loadAccount is then asked to reload the account before the screen
                // closes.
                userInfo.setBalance(userInfo.getBalance() - withdrawAmount);
                DataRequestManager.getInstance().loadAccount(null, true);
                finish();
            } else {
                ToastUtils.showShort(activity, entity.msg);
            }
        }
    }

    @Override
    public void onFailure(int requestCode, String failure) {
        super.onFailure(requestCode, failure);
        // A failed request only closes the wait dialog; the balance and the screen stay as they
        // are.
        dismissProgressDialog();
    }

}

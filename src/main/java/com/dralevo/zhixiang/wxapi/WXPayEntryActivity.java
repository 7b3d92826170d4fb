/*
 * Entry activity for WeChat payment results. The SDK delivers the result to onResp; a cancel or
 * error closes the activity with a toast, while success starts a server confirmation whose stream
 * filters through SuccessFilter, retries via RetryWhenFunction and ends in SuccessConsumer or
 * ErrorConsumer on the UI scheduler. The static order fields are shared state read by that
 * confirmation and by SuccessConsumer.
 */
package com.dralevo.zhixiang.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {


    private IWXAPI api;

    /**
     * Static so the helper classes can read them; they hold whatever was last assigned when a
     * result arrives.
     */
    public static String orderId;
    public static String orderSn;
    public static String productType;
    public static String payChannel;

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

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // 0 means paid, -1 an error and -2 a user cancel; any other code, or a non-payment
            // response, leaves the activity open with no message.
            if (baseResp.errCode == 0) {
                // 确认支付状态
                initPresenters();

            } else if (baseResp.errCode == -1) {
                ToastUtils.showShort(WXPayEntryActivity.this , "支付过程出错");
                finish();
            } else if (baseResp.errCode == -2) {
                ToastUtils.showShort(WXPayEntryActivity.this , "支付已取消");
                finish();
            }
        }
    }

    // Asks the server to confirm the bill, retrying a few times before giving up
    private void initPresenters() {

        // Shown before subscribing so it covers the whole retry sequence.
        showCancelableProgressDialog("验证支付中...", false);
        // SuccessFilter sits before retryWhen, so an unsuccessful server result is retried like a
        // network error, up to five attempts in all, before ErrorConsumer runs.
        Injection.providePublicRepository().confirmWeChatBill(orderId, productType)
                .filter(SuccessFilter.getInstance())
                .retryWhen(RetryWhenFunction.getInstance())
                .observeOn(Injection.provideScheduler().ui())
                .subscribe(SuccessConsumer.create(this), ErrorConsumer.create(this));
    }


}

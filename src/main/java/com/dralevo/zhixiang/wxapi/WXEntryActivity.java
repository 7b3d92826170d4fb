/*
 * Entry activity for WeChat SDK callbacks other than payment: it creates an IWXAPI, hands each
 * incoming intent to it, and the SDK calls back onReq or onResp. Requests are only logged; every
 * response, whatever its type or error code, is posted on the default EventBus as a wechat_login
 * event and the activity finishes.
 */
package com.dralevo.zhixiang.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.presenter.BasePresenter;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Set in onCreate; onNewIntent relies on it being non-null.
     */
    IWXAPI api;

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
        // setIntent makes later getIntent calls return this newer intent rather than the one that
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 当微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {

        LogUtils.log("onReq getType:" + baseReq.getType());

    }

    @Override
    public void onResp(BaseResp baseResp) {

        LogUtils.log("onResp errCode:" + baseResp.errCode + ",errStr:" + baseResp.errStr + ",openId:" + baseResp.openId + ",transaction:" + baseResp.transaction
                + "," + baseResp.getType());

        // The raw BaseResp goes out unchecked, so subscribers must read errCode themselves to tell
        // success from cancel or failure.
        EventEntity eventEntity = new EventEntity("wechat_login", baseResp);

        EventBus.getDefault().post(eventEntity);

        finish();

    }

}

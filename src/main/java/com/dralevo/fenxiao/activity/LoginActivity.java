/*
 * Sets up the WeChat API and asks the server for its current version, then waits for taps. The
 * WeChat button sends an auth request, and the other link opens OtherLoginActivity. A granted code
 * goes to UserApi.login with this activity as the callback. onSuccess and onFailure act only on
 * request code 8: they close the progress dialog, store the returned user in SPEngine, and go on
 * to binding a mobile or to the main screen.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.LoginEntity;
import com.dralevo.fenxiao.engine.entity.VersionEntity;
import com.dralevo.fenxiao.helper.AnalyticsHelper;
import com.dralevo.fenxiao.presenter.BasePresenter;

/**
 * 登录页：微信授权登录。WeChat answers through WXEntryActivity, which posts "wechat_login" with its
 * BaseResp; the auth code then logs in on the server. The account login is offered only while this
 * version is not yet published.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    IWXAPI wxApi;
    View wechatLoginView;
    View otherLoginView;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        wechatLoginView = findView(R.id.btn_wechat_login);
        otherLoginView = findView(R.id.tv_other_login);
    }

    @Override
    protected void initData() {
        // The same app id creates the API object, with signature checking on, and registers the
        // app with WeChat; both happen before any sendReq in onClick.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The version reply is observed on the UI scheduler; on failure only the stack trace is
        // printed and nothing on screen changes.
        Injection.providePublicRepository().getCurrentVersion()
                .observeOn(Injection.provideScheduler().ui())
                .subscribe(LoginResultConsumer.create(this), Throwable::printStackTrace);
    }

    @Override
    protected void initListeners() {
        wechatLoginView.setOnClickListener(this);
        otherLoginView.setOnClickListener(this);
    }

    /**
     * The server's current version equals this one and is not published yet: it is under review,
     * so the account login shows.
     */
    void onVersionLoaded(BaseEntity<VersionEntity> entity) {
        // Example: with local version name 2.1.0, a reply with version_no 2.1.0 and pub_status
        // false shows the link; pub_status true, another version_no or a failed reply changes
        // nothing.
        if (entity.isSuccess() && entity.res_data != null && !entity.res_data.pub_status
                && AppUtils.getVersionName(this).equals(entity.res_data.version_no)) {
            otherLoginView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_wechat_login:
                if (!wxApi.isWXAppInstalled()) {
                    ToastUtils.showShort(this, "请先安装微信");
                } else if (!NetworkUtil.isNetworkAvailable()) {
                    ToastUtils.showNetworkError();
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    // The state string travels with the request, and WeChat returns it in the
                    // response.
                    req.scope = "snsapi_userinfo";
                    req.state = "login";
                    wxApi.sendReq(req);
                }
                break;
            case R.id.tv_other_login:
                startActivity(new Intent(this, OtherLoginActivity.class));
                break;
        }
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        // Every WeChat answer comes under this key; only a granted auth carries the code.
        if ("wechat_login".equals(event.key) && event.value instanceof SendAuth.Resp) {
            SendAuth.Resp resp = (SendAuth.Resp) event.value;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The dialog stays up until onSuccess or onFailure sees request code 8 and
                // dismisses it.
                showCancelableProgressDialog(getString(R.string.wait_moment), false);
                // Only the WeChat auth code is sent; every other login argument is null.
                ApiProvider.getUserApi().login(this, null, null, resp.code, null, null, null, null);
            } else {
                ToastUtils.showShort(this, "微信授权失败");
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, String message, Object entity) {
        super.onSuccess(requestCode, message, entity);
        // Replies with other request codes are left to the base class call above; code 8 carries a
        // LoginEntity.
        if (8 != requestCode) {
            return;
        }
        dismissProgressDialog();
        LoginEntity loginEntity = (LoginEntity) entity;
        // A null reply shows a generic failure. A failed reply, or one without res_data, shows the
        // server's msg instead, and the user stays on this screen.
        if (loginEntity == null || !loginEntity.isSuccess() || loginEntity.res_data == null) {
            ToastUtils.showShort(this, loginEntity == null ? "登录失败" : loginEntity.msg);
            return;
        }
        LoginEntity.LoginBean bean = loginEntity.res_data;
        // The reply's fields are copied into SPEngine's UserInfo, with phone as mobile and
        // avatar_address as avatar.
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        userInfo.setAccess_token(bean.access_token);
        userInfo.setNick_name(bean.nick_name);
        userInfo.setAvatar(bean.avatar_address);
        userInfo.setMobile(bean.phone);
        userInfo.setIs_vip(bean.is_vip);
        userInfo.setUser_id(bean.user_id);
        userInfo.setLogin_process(bean.login_process);
        // login_process "1": no mobile bound yet; VerifyCodeActivity completes the login.
        if ("1".equals(bean.login_process)) {
            startActivity(new Intent(this, BindMobileActivity.class));
        } else {
            // The user is marked logged in before refreshUserData fires its user, account, shop
            // and course-id loads, and the phone number becomes the analytics user id.
            SPEngine.getSPEngine().setLoginState(true);
            MyApplication.getInstance().refreshUserData();
            AnalyticsHelper.setUserId(bean.phone);
            startActivity(new Intent(this, MainActivity.class));
        }
        // Finishing here in both branches removes the login page from the back stack.
        finish();
    }

    @Override
    public void onFailure(int requestCode, String message) {
        super.onFailure(requestCode, message);
        // Other codes are ignored; for code 8 the dialog closes and a generic failure toast shows.
        if (8 == requestCode) {
            dismissProgressDialog();
            ToastUtils.showShort(this, "登录失败");
        }
    }
}

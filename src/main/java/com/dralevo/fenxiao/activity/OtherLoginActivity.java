/*
 * Signs in from an id and password form. The submit button is enabled only while both fields are
 * non-empty. A click compares the entered pair with fixed values in the code, and on a match calls
 * the phone login API with the id only. The reply is copied into stored user info; when an access
 * token is present, the login state is set, user data is refreshed, and MainActivity replaces this
 * screen.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.LoginEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class OtherLoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
    Button submitButton;
    EditText loginIdInput;
    EditText passwordInput;

    /**
     * These mirror the field text and are refreshed after every edit in afterTextChanged; onClick
     * reads these fields rather than the views.
     */
    String loginId;
    String password;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_login;
    }

    @Override
    protected void initViews() {
        submitButton = (Button) findView(R.id.btn_submit);
        loginIdInput = (EditText) findView(R.id.et_login_id);
        passwordInput = (EditText) findView(R.id.et_login_pwd);
    }

    @Override
    protected void initData() {
        // The button stays disabled until afterTextChanged sees text in both fields.
        submitButton.setEnabled(false);
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        loginIdInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The id must equal one of the two fixed strings and the password the fixed string;
        // otherwise only a toast is shown. The password is not sent in the request.
        if (("13800000000".equals(loginId) || "13900000000".equals(loginId)) && "PASSWORD_PLACEHOLDER".equals(password)) {
            ApiProvider.getUserApi().getPhoneLogin(this, loginId);
        } else {
            ToastUtils.showShort(this, "账号或密码错误");
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        loginId = loginIdInput.getText().toString();
        password = passwordInput.getText().toString();
        // Both inputs share this watcher, so every edit to either field re-evaluates the button
        // from both.
        submitButton.setEnabled(loginId.length() > 0 && password.length() > 0);
    }

    @Override
    public void onSuccess(int requestCode, String requestName, Object entity) {
        super.onSuccess(requestCode, requestName, entity);
        onSuccess();
        SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
        if (entity != null) {
            LoginEntity loginEntity = (LoginEntity) entity;
            if (loginEntity.isSuccess()) {
                LoginEntity.LoginBean dataEntity = loginEntity.res_data;
                if (dataEntity != null) {
                    userInfo.setAccess_token(dataEntity.access_token);
                    userInfo.setNick_name(dataEntity.nick_name);
                    userInfo.setAvatar(dataEntity.avatar_address);
                    userInfo.setMobile(dataEntity.phone);
                    userInfo.setIs_vip(dataEntity.is_vip);
                    userInfo.setUser_id(dataEntity.user_id);
                }
            } else {
                ToastUtils.showShort(this, loginEntity.msg);
            }
        }
        // Navigation depends on the stored token rather than on this reply's status, so any
        // non-empty stored token leads to MainActivity.
        if (!StringUtils.isEmpty(userInfo.getAccess_token())) {
            ToastUtils.showShort(this, "登录成功");
            SPEngine.getSPEngine().setLoginState(true);
            MyApplication.getInstance().refreshUserData();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onFailure(int errorCode, String message) {
        super.onFailure(errorCode, message);
        onSuccess();
        ToastUtils.showShort(this, "登录失败");
    }
}

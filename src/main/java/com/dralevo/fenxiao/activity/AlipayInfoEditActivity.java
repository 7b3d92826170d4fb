/*
 * Edits the Alipay account and account holder name kept in SPEngine under the keys alipay_id and
 * alipay_name. Saved values prefill both fields. The submit button is enabled only while both
 * fields are non-empty and the pair differs from what was saved. Clicking submit checks that the
 * account is an email address or a mobile number, stores both trimmed values, optionally opens
 * WithdrawActivity and closes this screen. Callers use launch, whose flag decides whether the
 * withdraw screen follows a save.
 */
package com.dralevo.fenxiao.activity;

import android.content.Context;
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
import com.dralevo.core.util.ViewUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.regex.Pattern;

public class AlipayInfoEditActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Intent extra key; launch only adds it when the flag is true, and initData reads it with
     * default false, so a missing extra means no withdraw screen afterwards.
     */
    private static String GOTO_WITHDRAW_KEY = "goto_withdraw";

    EditText alipayIdEdit;
    EditText alipayNameEdit;
    Button submitButton;

    /**
     * Values loaded in initData; afterTextChanged compares the live text against them to keep
     * submit disabled when nothing has changed.
     */
    String savedAlipayId;
    String savedAlipayName;

    boolean gotoWithdraw;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alipay_info_edit;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        alipayIdEdit = (EditText) findView(R.id.et_alipay_id);
        alipayNameEdit = (EditText) findView(R.id.et_alipay_name);
        submitButton = (Button) findView(R.id.btn_submit);
    }

    @Override
    protected void initData() {
        gotoWithdraw = getIntent().getBooleanExtra(GOTO_WITHDRAW_KEY, false);
        SPEngine mSPEngine = SPEngine.getSPEngine();
        savedAlipayId = mSPEngine.getString("alipay_id");
        savedAlipayName = mSPEngine.getString("alipay_name");

        if (!StringUtils.isEmpty(savedAlipayName)) {
            alipayNameEdit.setText(savedAlipayName);
            int length = savedAlipayName.length();
            // The cursor goes to the end of the prefilled text, e.g. a saved name of 3 characters
            // gives selection 3.
            alipayNameEdit.setSelection(length);
        }

        if (!StringUtils.isEmpty(savedAlipayId)) {
            alipayIdEdit.setText(savedAlipayId);
            int length = savedAlipayId.length();
            alipayIdEdit.setSelection(length);
        }

        // Submit starts disabled, so an unchanged prefilled pair cannot be resubmitted before the
        // user edits it.
        submitButton.setEnabled(false);

        ViewUtil.showSoftInput(alipayIdEdit);
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        alipayIdEdit.addTextChangedListener(this);
        alipayNameEdit.addTextChangedListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        String aliAccount = alipayIdEdit.getText().toString().trim();

        String emailRegex = "^[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$";
        String mobileRegex = "^1[34578][0-9]\\d{8}$";
        if (!Pattern.matches(emailRegex, aliAccount) && !Pattern.matches(mobileRegex, aliAccount)) {
            ToastUtils.showShort(this, "请输入正确的支付宝账号-手机号或者邮箱");
        } else {
            String aliName = alipayNameEdit.getText().toString().trim();
            SPEngine spEngine = SPEngine.getSPEngine();

            spEngine.putString("alipay_id", aliAccount);
            spEngine.putString("alipay_name", aliName);

            // The withdraw screen is started before finish, so the user lands there instead of
            // returning to the caller.
            if (gotoWithdraw) {
                startActivity(new Intent(this, WithdrawActivity.class));
            }

            finish();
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
        // The activity watches both fields, so whichever one changed, the state is recomputed from
        // both; unlike onClick, this compares untrimmed text.
        String account = alipayIdEdit.getText().toString();
        String name = alipayNameEdit.getText().toString();
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(name)) {
            submitButton.setEnabled(false);
        } else {
            if (account.equals(savedAlipayId) && name.equals(savedAlipayName)) {
                submitButton.setEnabled(false);
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    public static void launch(Context context, boolean gotoWithdraw) {
        Intent intent = new Intent(context, AlipayInfoEditActivity.class);
        if (gotoWithdraw) {
            intent.putExtra(GOTO_WITHDRAW_KEY, true);
        }
        context.startActivity(intent);
    }
}

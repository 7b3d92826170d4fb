/*
 * Edits the shop name. The input starts with the name stored by ShopSPEngine. A text watcher
 * enables the title bar's save button only for non-empty text that differs from it, and keeps a
 * length counter against 10. A click on save sends the new name to the server. The local copy is
 * updated, and the screen closed, only after the server reports success.
 */
package com.dralevo.fenxiao.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.util.ViewUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class EditShopNameActivity extends BaseActivity implements View.OnClickListener {


    TextView saveButton;
    EditText input;
    //统计字数
    TextView countView;
    /**
     * Stored name when the screen opened, or "" if there is none; the watcher compares the input
     * against it.
     */
    String originalName;
    /**
     * The value sent on save, kept so onSuccess stores exactly what was sent.
     */
    String newName;
    StringBuilder countBuilder;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_info;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        input = (EditText) findView(R.id.et_input);
        countView = (TextView) findView(R.id.tv_count_desc);
        // The save button is the title bar's right text view, so titleBar must be a TextTitleBar.
        saveButton = ((TextTitleBar) titleBar).getTv_right();

    }

    @Override
    protected void initData() {
        originalName = ShopSPEngine.getInstance().getShop_name();
        if (originalName == null) {
            originalName = "";
        }

        setInitialText(originalName);
        titleBar.setTitleText("编辑店名");
        ((TextTitleBar) (titleBar)).setRightTextAndLis("保存", this);
        // Disabled at the start because the text still equals originalName; the watcher enables it
        // on change.
        saveButton.setEnabled(false);
        ViewUtil.showSoftInput(input);
        countBuilder = new StringBuilder();
        countBuilder.setLength(0);
        // The counter shows the current length over a fixed 10; a six-character name gives "6/10".
        countBuilder.append(originalName.length()).append("/").append(10);
        countView.setText(countBuilder.toString());
    }

    @Override
    protected void initListeners() {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Despite its name, this is the current length and not what remains.
                int leftCount = s.length();

                // Saving is allowed only for non-empty text that differs from the original; an
                // empty input or the unchanged name keeps the button disabled.
                if (leftCount > 0) {
                    //有输入变化，保存按钮可用
                    if (s.toString().equals(originalName))
                        saveButton.setEnabled(false);
                    else
                        saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
                //更新默念字数提醒
                countBuilder.setLength(0);
                countBuilder.append(leftCount).append("/").append(10);
                countView.setText(countBuilder.toString());

            }
        });
    }

    private void setInitialText(String text) {
        // Empty text leaves the input untouched; otherwise the cursor is placed after the last
        // character.
        if (!StringUtils.isEmpty(text)) {
            input.setText(text);
            int pos = text.length();
            input.setSelection(pos);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        newName = input.getText().toString();
        // The update goes out only when containsIllegalChars returns false. The second argument is
        // the message passed along with the check.
        boolean isValid = AppUtils.containsIllegalChars(newName, "店名不能包含特殊符号及表情");
        if (!isValid) {
            showWaitDialog();
            // The name goes in the first argument; the description and the third field go as null.
            ApiProvider.getMiscApi().updateShopInfo(this, newName, null, null);
        }

    }

    @Override
    public void onSuccess(int requestId, String result, Object request) {
        super.onSuccess(requestId, result, request);
        onSuccess();
        // A null result object leaves the screen open and shows no toast.
        if (request != null) {
            BaseOldEntity baseEntity = (BaseOldEntity) request;
            if (baseEntity.isSuccess()) {
                ToastUtils.showShort(this, "店名修改成功");
                //本地存储
                ShopSPEngine.getInstance().setShop_name(newName);
                // The screen closes only after the server accepts the change and the local copy is
                // updated.
                finish();
            } else {
                // On rejection the server's message is shown and the input is kept, so the user
                // can retry.
                ToastUtils.showShort(this, baseEntity.msg);
            }
        }

    }

    @Override
    public void onFailure(int requestId, String error) {
        super.onFailure(requestId, error);
        //如果已经finish了，这个方法还在回调
        if (!this.isFinishing()) {
            onSuccess();
        }
    }

}

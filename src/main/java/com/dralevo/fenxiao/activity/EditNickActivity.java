/*
 * Edits the user's nickname. The input starts with the nick from the stored user info. A text
 * watcher enables the title bar's save button only for non-empty text that differs from that nick,
 * and keeps a length counter up to date. A click on save sends the new nick to the server. The
 * local copy is updated, and the screen closed, only after the server reports success.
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
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.util.ViewUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class EditNickActivity extends BaseActivity implements View.OnClickListener {


    TextView saveButton;
    EditText input;
    /**
     * Nick stored when the screen opened, or "" if there is none; the watcher compares the input
     * against it.
     */
    String originalNick;
    /**
     * The value sent on save, kept so onSuccess stores exactly what was sent.
     */
    String newNick;
    //统计字数
    TextView countView;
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
        originalNick = SPEngine.getSPEngine().getUserInfo().getNick_name();
        if (originalNick == null) {
            originalNick = "";
        }
        setInitialText(originalNick);
        titleBar.setTitleText("编辑昵称");
        ((TextTitleBar) (titleBar)).setRightTextAndLis("保存", this);
        // Disabled at the start because the text still equals originalNick; the watcher enables it
        // on change.
        saveButton.setEnabled(false);
        ViewUtil.showSoftInput(input);

        countBuilder = new StringBuilder();
        countBuilder.setLength(0);
        // Shows the current length over a fixed 10; a four-character nick gives "4/10".
        countBuilder.append(originalNick.length()).append("/").append(10);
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

                // Saving is allowed only for non-empty text that differs from the original.
                // Deleting one character and typing it back disables the button again.
                if (leftCount > 0) {
                    //有输入变化，保存按钮可用
                    if (s.toString().equals(originalNick)) {
                        saveButton.setEnabled(false);
                    } else {
                        saveButton.setEnabled(true);
                    }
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
        newNick = input.getText().toString();
        // The request is sent only when containsIllegalChars returns false. The second argument is
        // the message passed along with the check.
        boolean isValid = AppUtils.containsIllegalChars(newNick, "昵称不能包含特殊符号及表情");
        if (!isValid) {
            showWaitDialog();
            // Only the nick is sent; the other two fields go as null.
            ApiProvider.getUserApi().updateUserInfo(this, newNick, null, null);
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
                ToastUtils.showShort(this, "昵称修改成功");
                // The local nick changes only after the server accepts it, and then the screen
                // closes.
                SPEngine.getSPEngine().getUserInfo().setNick_name(newNick);
                finish();
            } else {
                // On rejection the server's message is shown and the screen stays open, so the
                // user can edit and retry.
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

/*
 * Two-button choice dialog. The constructor takes the message and title, setLeftButton and
 * setRightButton store labels and listeners, and onCreate reads all of them to build the view.
 * Because these values are read in onCreate, the setters must be called before the dialog is first
 * shown. Each button dismisses the dialog and then runs its listener. A touch on the outside area
 * dismisses it without running either listener.
 */
package com.dralevo.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.fenxiao.R;

/**
 * 选择对话框，左右选择
 */
public class ChooseDialog extends BaseDialog {

    String leftText;
    String rightText;
    String title;
    CharSequence message;
    /**
     * Gravity for the message text, applied in onCreate; it defaults to vertical centering.
     */
    int gravity = Gravity.CENTER_VERTICAL;
    /**
     * Read only by the outside-area touch listener below; setCanceledOnTouchOutside writes it.
     */
    private boolean canceledOnTouchOutside = true;

    public ChooseDialog(Context context, CharSequence message, String title) {
        super(context, R.style.translucentDialog);
        this.title = title;
        this.message = message;
    }

    View.OnClickListener leftClickListener;
    View.OnClickListener rightClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose);
        // An empty or null title hides both the title view and its divider line.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        TextView contentTv = ((TextView) findViewById(R.id.tv_dialog_content));
        contentTv.setText(message);
        contentTv.setGravity(gravity);
        Button leftBtn = (Button) findViewById(R.id.btn_choose_left);
        // With no label given, the button keeps the text from the layout.
        if (!TextUtils.isEmpty(leftText)) {
            leftBtn.setText(leftText);
        }
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Dismisses first, then calls the listener, which may be null.
                dismiss();
                if (null != leftClickListener) {
                    leftClickListener.onClick(v);
                }
            }
        });

        Button rightBtn = (Button) findViewById(R.id.btn_choose_right);
        if (!TextUtils.isEmpty(rightText)) {
            rightBtn.setText(rightText);
        }
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
                if (null != rightClickListener) {
                    rightClickListener.onClick(v);
                }
            }
        });

        //点击外部区域
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                // Returning false leaves the event unconsumed, and any touch event on the area
                // triggers the dismissal, not only a completed tap.
                return false;
            }
        });

    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        leftText = text;
        leftClickListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        rightText = text;
        rightClickListener = listener;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }
}

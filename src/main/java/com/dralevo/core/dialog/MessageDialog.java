/*
 * Single-button message dialog that shows an optional title and the message. Its close button runs
 * the listener from setCloseListener and then dismisses. The texts and listener are read in
 * onCreate, so they must be set before the first show. A touch on the outside area dismisses it
 * without calling the close listener.
 */
package com.dralevo.core.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.fenxiao.R;

/**
 * 信息提示对话框
 */
public class MessageDialog extends BaseDialog {

    private CharSequence message;
    private CharSequence title;
    View.OnClickListener closeListener;
    private boolean canceledOnTouchOutside = true;

    public MessageDialog(Context context, CharSequence message, String title) {
        super(context, R.style.translucentDialog);
        this.message = message;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);
        // An empty title hides the title view and its divider line.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        } else {
            findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
            findViewById(R.id.dialog_title_line).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(message);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Unlike ChooseDialog, the listener runs before dismiss, while the dialog is still
                // showing.
                VdsAgent.onClick(this, v);
                if (null != closeListener) {
                    closeListener.onClick(v);
                }
                dismiss();
            }
        });

        //点击外部区域
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (canceledOnTouchOutside) {
                    dismiss();
                }
                // False leaves the touch unconsumed for the view to handle.
                return false;
            }
        });
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceled) {
        canceledOnTouchOutside = canceled;
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

}

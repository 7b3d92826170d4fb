/*
 * Bottom-anchored dialog that collects a one-line comment and hands the trimmed text to an
 * OnCommitListener. The constructor builds everything: it inflates the layout, focuses the input
 * and opens the keyboard, docks the window full-width at the bottom, and wires a text watcher that
 * keeps the commit button disabled until the trimmed text is non-empty. Commit passes the text to
 * the listener, if one is set, then dismisses; cancel only dismisses.
 */
package com.dralevo.fenxiao.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.ViewUtil;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.player.base.SimpleTextWatcher;

public class CommentDialog extends Dialog {

    private OnCommitListener listener;
    private EditText editContent;
    /**
     * Trimmed input, updated on every text change; it stays null until the user first types, which
     * is harmless because the commit button starts disabled.
     */
    private String content;

    public CommentDialog(Context context) {
        super(context, R.style.customDialog);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_course_comment);
        editContent = findViewById(R.id.et_content);
        final TextView commitView = findViewById(R.id.tv_commit);
        TextView cancelView = findViewById(R.id.tv_cancel);
        editContent.requestFocus();
        ViewUtil.showSoftInput(editContent);
        Window window = getWindow();
        if (null != window) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
        commitView.setEnabled(false);
        // Only outside touches are ignored; the back key can still cancel the dialog, since
        // cancelable is left unchanged.
        setCanceledOnTouchOutside(false);
        // Swallow the enter key so the comment stays on one line
        editContent.setOnEditorActionListener((v, actionId, event) -> {
                // Returning true consumes hardware enter key events; IME actions that arrive with
                // a null event return false and keep their default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        });
        editContent.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input such as "  " trims to "", so the button stays disabled and
                // grey (text_9); any visible character enables it and turns it main_red.
                content = s.toString().trim();
                commitView.setEnabled(content.length() > 0);
                commitView.setTextColor(content.length() > 0 ? ContextCompat.getColor(getContext(), R.color.main_red) : ContextCompat.getColor(getContext(), R.color.text_9));
            }
        });
        commitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (null != listener) {
                    listener.onCommit(content);
                }
                // Dismisses even when no listener is set, so the typed comment is dropped in that
                // case.
                CommentDialog.this.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                CommentDialog.this.dismiss();
            }
        });
    }

    public void setOnCommitListener(OnCommitListener listener){
        this.listener = listener;
    }

    public interface OnCommitListener{
        void onCommit(String comment);
    }

}

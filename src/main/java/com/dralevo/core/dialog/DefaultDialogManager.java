/*
 * Default DialogManager that builds this package's dialogs and maps user actions onto
 * DialogCallback codes: -1 for the close or confirm button, -2 for cancel, and the item position
 * for menus. Each method configures its dialog before calling show, because the dialogs read their
 * texts and listeners in onCreate. Each returns the dialog so the caller can dismiss it later.
 * Callbacks are optional, and with a null callback the dialog just closes.
 */
package com.dralevo.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.fenxiao.R;

import java.util.List;

public class DefaultDialogManager extends DialogManager {

    @Override
    public Dialog showMessage(Context ctx, String title, CharSequence msg, final DialogCallback callback) {
        MessageDialog dialog = new MessageDialog(ctx, msg, title);
        dialog.setCloseListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only the close button reports -1; dismissing by touching outside calls no
                // callback.
                if (null != callback) {
                    callback.onChoice(-1);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showConfirm(Context ctx, String title, String question, final DialogCallback callback) {
        // Null labels leave both buttons with their layout texts.
        return showTwoButtonDialog(ctx, title, question, null, null, callback);
    }

    /**
     * 显示二选一对话框
     * @param callback 回调的choice为 -1：确认操作  -2：取消操作
     */
    public Dialog showTwoButtonDialog(Context ctx, String title, CharSequence content, String leftText, String rightText,
                                      final DialogCallback callback) {
        ChooseDialog dialog = new ChooseDialog(ctx, content, title);
        // The left button is the cancel choice and reports -2; the right button reports -1.
        dialog.setLeftButton(leftText, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (null != callback) {
                    callback.onChoice(-2);
                }
            }
        });
        dialog.setRightButton(rightText, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (null != callback) {
                    callback.onChoice(-1);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showMenu(Context context, String title, List<String> items, DialogCallback callback) {
        // Items and title are both left-aligned and vertically centered.
        return showAlignedMenu(context, title, items, Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.LEFT | Gravity.CENTER_VERTICAL, callback);
    }

    public Dialog showAlignedMenu(Context context, String title, List<String> items, final int contentGravity, final int titleGravity, final DialogCallback callback) {
        // Final so the item listener can dismiss it; the listener must be set before show because
        // MenuDialog attaches it in onCreate.
        final MenuDialog dialog = new MenuDialog(context, items, title, contentGravity, titleGravity);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                dialog.dismiss();
                if (null != callback) {
                    // Position is the 0-based index into items, so tapping the second entry
                    // reports 1.
                    callback.onChoice(position);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    @Override
    public Dialog showProgress(Context context, String msg) {
        Dialog progress = new LoadingDialog(context, msg);
        progress.setContentView(R.layout.dialog_progress);
        // The back key may dismiss the progress dialog.
        progress.setCancelable(true);
        if (!(progress instanceof Dialog)) {
            progress.show();
        } else {
            VdsAgent.showDialog((Dialog) progress);
        }
        return progress;
    }

}

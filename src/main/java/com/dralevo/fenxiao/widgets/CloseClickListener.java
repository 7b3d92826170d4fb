/*
 * Click listener for the close icon of CourseBuyTipDialog. It reports the click to VdsAgent and
 * then dismisses the dialog without starting a payment.
 */
package com.dralevo.fenxiao.widgets;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class CloseClickListener implements View.OnClickListener {

    private final CourseBuyTipDialog dialog;

    private CloseClickListener(CourseBuyTipDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(CourseBuyTipDialog dialog) {
        return new CloseClickListener(dialog);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dialog.dismiss();
    }
}

/*
 * Click listener set on the root layout of CourseBuyBottomDialog. Any tap on that layout is
 * reported to VdsAgent and then dismisses the bottom sheet without starting a payment.
 */
package com.dralevo.fenxiao.widgets;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class DismissClickListener implements View.OnClickListener {

    private final CourseBuyBottomDialog dialog;

    private DismissClickListener(CourseBuyBottomDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(CourseBuyBottomDialog dialog) {
        return new DismissClickListener(dialog);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dialog.dismiss();
    }
}

/*
 * Handles the open-VIP link in CourseBuyBottomDialog. It opens BuyWebActivity at the invite-join
 * web URL kept by SPEngine, then dismisses the bottom sheet.
 */
package com.dralevo.fenxiao.widgets;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.data.SPEngine;
import com.dralevo.fenxiao.activity.BuyWebActivity;

final class OpenVipClickListener implements View.OnClickListener {

    private final CourseBuyBottomDialog dialog;

    private OpenVipClickListener(CourseBuyBottomDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(CourseBuyBottomDialog dialog) {
        return new OpenVipClickListener(dialog);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The URL is read at click time, so a value changed in SPEngine after the dialog opened is
        // still the one used.
        BuyWebActivity.launch(dialog.getContext(), SPEngine.getSPEngine().getInvite_join_web_url());
        dialog.dismiss();
    }
}

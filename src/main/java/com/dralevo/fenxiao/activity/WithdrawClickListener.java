/*
 * Click listener that reports each click to the GrowingIO VdsAgent and then calls the static
 * WithdrawActivity.openWithdrawHistory with the activity it was created for and the clicked view.
 */
package com.dralevo.fenxiao.activity;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class WithdrawClickListener implements View.OnClickListener {
    private final WithdrawActivity activity;

    private WithdrawClickListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(WithdrawActivity activity) {
        return new WithdrawClickListener(activity);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        WithdrawActivity.openWithdrawHistory(this.activity, view);
    }
}

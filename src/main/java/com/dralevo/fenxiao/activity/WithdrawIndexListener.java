/*
 * Dialog callback that passes the chosen index, unchanged, with the WithdrawActivity it was
 * created for, to the static WithdrawActivity.onWithdrawDialogResult.
 */
package com.dralevo.fenxiao.activity;

import com.dralevo.core.dialog.DialogCallback;

final class WithdrawIndexListener implements DialogCallback {
    private final WithdrawActivity activity;

    private WithdrawIndexListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    public static DialogCallback create(WithdrawActivity activity) {
        return new WithdrawIndexListener(activity);
    }

    @Override
    public void onChoice(int index) {
        WithdrawActivity.onWithdrawDialogResult(this.activity, index);
    }
}

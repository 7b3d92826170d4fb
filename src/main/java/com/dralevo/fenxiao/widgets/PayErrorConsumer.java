/*
 * Error callback for the payment request started by BuyClickListener. It closes the tip dialog's
 * loading indicator and shows a toast saying the network is poor and asking the user to reload.
 */
package com.dralevo.fenxiao.widgets;

import com.dralevo.core.util.ToastUtils;

import io.reactivex.functions.Consumer;

final class PayErrorConsumer implements Consumer<Throwable> {

    private final CourseBuyTipDialog dialog;

    private PayErrorConsumer(CourseBuyTipDialog dialog) {
        this.dialog = dialog;
    }

    public static Consumer<Throwable> create(CourseBuyTipDialog dialog) {
        return new PayErrorConsumer(dialog);
    }

    @Override
    public void accept(Throwable throwable) {
        dialog.dismissLoading();
        ToastUtils.showShort(dialog.getContext(), "当前网络不好，请重新加载");
    }
}

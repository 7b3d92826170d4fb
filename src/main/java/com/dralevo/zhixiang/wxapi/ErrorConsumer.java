/*
 * Terminal error handler for the WeChat bill confirmation: whatever error arrives, it calls the
 * activity's onSuccess, shows a payment-failed toast and finishes the activity.
 */
package com.dralevo.zhixiang.wxapi;

import com.dralevo.core.util.ToastUtils;

import io.reactivex.functions.Consumer;

final class ErrorConsumer implements Consumer {

    private final WXPayEntryActivity activity;

    private ErrorConsumer(WXPayEntryActivity activity) {
        this.activity = activity;
    }

    public static Consumer create(WXPayEntryActivity activity) {
        return new ErrorConsumer(activity);
    }

    @Override
    public void accept(Object throwable) {
        Throwable error = (Throwable) throwable;
        activity.onSuccess();
        ToastUtils.showShort(activity, "支付失败");
        activity.finish();
    }
}

/*
 * Final success handler for the bill confirmation: after calling the activity's onSuccess it
 * branches on the static productType, posts a wx_pay_success event on the default EventBus and
 * finishes the activity.
 */
package com.dralevo.zhixiang.wxapi;

import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.helper.AnalyticsHelper;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

final class SuccessConsumer implements Consumer {

    private final WXPayEntryActivity activity;

    private SuccessConsumer(WXPayEntryActivity activity) {
        this.activity = activity;
    }

    public static Consumer create(WXPayEntryActivity activity) {
        return new SuccessConsumer(activity);
    }

    @Override
    public void accept(Object bEntity) {
        BaseEntity baseEntity = (BaseEntity) bEntity;
        activity.onSuccess();
        // "1" marks a membership purchase: the vip flag is set on the user info object SPEngine
        // returns and a vip analytics event is tracked with its mobile; any other value, including
        // null, is an ordinary purchase tracked by orderId.
        if ("1".equals(WXPayEntryActivity.productType)) {
            SPEngine.getSPEngine().getUserInfo().setIs_vip(1);
            AnalyticsHelper.trackVipRegister(SPEngine.getSPEngine().getUserInfo().getMobile());
            ToastUtils.showIconToast("开通会员成功");
        } else {
            AnalyticsHelper.trackPaymentFinish(WXPayEntryActivity.orderId);
            ToastUtils.showIconToast("购买成功");
        }
        EventBus.getDefault().post(new EventEntity("wx_pay", "wx_pay_success"));
        activity.finish();
    }
}

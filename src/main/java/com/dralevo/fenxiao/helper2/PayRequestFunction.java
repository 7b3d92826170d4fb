/*
 * Maps the server's bill response to a WeChat PayReq inside ShareHelper.requestWxPay. On success
 * it first stores the order tag, product type, channel and prepay id in static fields of
 * WXPayEntryActivity. It then tracks the payment start and copies the pay fields into the request.
 */
package com.dralevo.fenxiao.helper2;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.WXPayEntity;
import com.dralevo.fenxiao.helper.AnalyticsHelper;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

import io.reactivex.functions.Function;

final class PayRequestFunction implements Function<BaseEntity, PayReq> {

    private final String prepayTag;
    private final String payFrom;
    private final String payType;

    private PayRequestFunction(String prepayTag, String payFrom, String payType) {
        this.prepayTag = prepayTag;
        this.payFrom = payFrom;
        this.payType = payType;
    }

    public static Function<BaseEntity, PayReq> create(String prepayTag, String payFrom, String payType) {
        return new PayRequestFunction(prepayTag, payFrom, payType);
    }

    @Override
    public PayReq apply(BaseEntity entity) {
        // Stays null when the response failed or had no res_data. RxJava 2 does not accept a null
        // from map, so that case reaches the subscriber as an error, not as an item.
        PayReq payReq = null;
        if (entity.isSuccess() && entity.res_data != null) {
            // These statics are shared by all calls, so each new payment overwrites the values of
            // the one before.
            WXPayEntryActivity.orderSn = prepayTag;
            WXPayEntryActivity.productType = payFrom;
            // A null or empty payType is recorded as open_vip.
            WXPayEntryActivity.payChannel = TextUtils.isEmpty(payType) ? "open_vip" : payType;

            // The cast assumes res_data is a WXPayBean; any other type throws ClassCastException.
            WXPayEntity.WXPayBean wxPayBean = (WXPayEntity.WXPayBean) entity.res_data;
            WXPayEntryActivity.orderId = wxPayBean.prepayid;
            AnalyticsHelper.trackPaymentStart(wxPayBean.prepayid);
            payReq = new PayReq();
            payReq.appId = "YOUR_WECHAT_APP_ID";
            payReq.partnerId = wxPayBean.partnerid;
            payReq.prepayId = wxPayBean.prepayid;
            payReq.nonceStr = wxPayBean.nonceStr;
            payReq.timeStamp = wxPayBean.timeStamp;
            payReq.packageValue = wxPayBean.packageValue;
            payReq.sign = wxPayBean.paySign;
        }
        return payReq;
    }
}

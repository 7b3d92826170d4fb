/*
 * Success callback for the payment request started by BuyClickListener. It closes the loading
 * indicator first. A non-null PayReq is then sent through the dialog's WeChat API, and a null one
 * instead shows the get_bill_failed string as a toast.
 */
package com.dralevo.fenxiao.widgets;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.R;

import io.reactivex.functions.Consumer;

/*
* 支付
* */

final class PayReqConsumer implements Consumer<PayReq> {

    private final CourseBuyTipDialog dialog;

    private PayReqConsumer(CourseBuyTipDialog dialog) {
        this.dialog = dialog;
    }

    public static Consumer<PayReq> create(CourseBuyTipDialog dialog) {
        return new PayReqConsumer(dialog);
    }

    @Override
    public void accept(PayReq payReq) {
        dialog.dismissLoading();
        if (payReq != null) {
            dialog.wxApi.sendReq(payReq);
        } else {
            ToastUtils.showShortRes(dialog.getContext(), R.string.get_bill_failed);
        }
    }
}

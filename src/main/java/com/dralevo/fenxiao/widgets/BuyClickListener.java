/*
 * Handles the buy button of CourseBuyTipDialog. It creates the dialog's WeChat API on first use
 * and checks that WeChat is installed. It then requests a payment for the dialog's order, with the
 * result going to PayReqConsumer on success and PayErrorConsumer on error. The tip dialog closes
 * after every click, on both branches.
 */
package com.dralevo.fenxiao.widgets;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.helper.AnalyticsHelper;
import com.dralevo.fenxiao.helper2.ShareHelper;

final class BuyClickListener implements View.OnClickListener {

    private final CourseBuyTipDialog dialog;

    private BuyClickListener(CourseBuyTipDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(CourseBuyTipDialog dialog) {
        return new BuyClickListener(dialog);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The API object is kept on the dialog so that PayReqConsumer later sends the payment
        // request through this same registered instance.
        if (dialog.wxApi == null) {
            dialog.wxApi = WXAPIFactory.createWXAPI(dialog.getContext(), null);
            dialog.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        boolean canPay = dialog.wxApi.isWXAppInstalled();
        if (canPay) {
            dialog.showLoading();
            // The price goes into a static field on AnalyticsHelper before the request starts.
            AnalyticsHelper.payAmount = dialog.price;
            ShareHelper.requestWxPay("0", dialog.orderId, null, PayReqConsumer.create(dialog), PayErrorConsumer.create(dialog));
        } else {
            ToastUtils.showShortRes(dialog.getContext(), R.string.install_we_chat_first);
        }
        // Dismissing here does not cancel the pending request. The loading dialog that showLoading
        // opened is closed separately by PayReqConsumer or PayErrorConsumer.
        dialog.dismiss();
    }
}

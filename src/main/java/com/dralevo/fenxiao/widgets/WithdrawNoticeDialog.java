/*
 * Confirmation dialog shown before a withdrawal. onCreate computes a 0.6 % platform commission on
 * the requested amount and shows the commission, the net amount, and the Alipay account id and
 * name read from SPEngine. onClick reports confirm or cancel to the DialogCallback and then closes
 * the dialog. Colour spans mark the amounts inside the formatted resource strings.
 */
package com.dralevo.fenxiao.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.dialog.BaseDialog;
import com.dralevo.core.dialog.DialogCallback;
import com.dralevo.core.util.AppUtils;
import com.dralevo.fenxiao.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class WithdrawNoticeDialog extends BaseDialog implements android.view.View.OnClickListener {

    private double amount;
    /**
     * Receives -1 for confirm and -2 for cancel, the same values as
     * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    private DialogCallback callback;

    public WithdrawNoticeDialog(Context context, double amount, DialogCallback callback) {
        super(context, R.style.normalDialog);
        this.amount = amount;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_withdraw_notice);
        TextView real = (TextView) findViewById(R.id.tv_withdraw_real);
        TextView commission = (TextView) findViewById(R.id.tv_withdraw_commission);
        TextView alipay = (TextView) findViewById(R.id.tv_withdraw_alipay);
        TextView name = (TextView) findViewById(R.id.tv_withdraw_name);
        TextView certain = (TextView) findViewById(R.id.tv_withdraw_certain);
        TextView cancel = (TextView) findViewById(R.id.tv_withdraw_cancel);


        //计算金额
        BigDecimal withdrawAmount = BigDecimal.valueOf(amount);
        BigDecimal commissionRate = new BigDecimal("0.006");
        // Commission is rounded up to whole cents, never down: 100.00 gives 0.600, so 0.60 and a
        // net of 99.40, while 1.00 gives 0.006, so 0.01 and a net of 0.99.
        BigDecimal commissionAmount = withdrawAmount.multiply(commissionRate).setScale(2, RoundingMode.UP);
        BigDecimal realAmount = withdrawAmount.subtract(commissionAmount);

        //实际到账
        String realStr = getContext().getString(R.string.withdraw_dialog_real, AppUtils.formatDecimal(realAmount.doubleValue(), 2));
        SpannableString realSpannable = new SpannableString(realStr);
        // The colour starts at a fixed offset of 7 and runs to the end, so it relies on the
        // resource text placing the amount after a seven-character prefix; changing that text
        // means changing the offset.
        realSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.main_red)), 7, realStr.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        real.setText(realSpannable);

        //平台佣金
        String commissionStr = getContext().getString(R.string.withdraw_dialog_commission,
                AppUtils.formatDecimal(commissionRate.multiply(new BigDecimal(100)).doubleValue(), 2),
                AppUtils.formatDecimal(commissionAmount.doubleValue(), 2));
        SpannableString commissionSpannable = new SpannableString(commissionStr);
        // Offsets 3 to 8 and 17 to the end are fixed character positions in the formatted string
        // and must stay in step with the resource text and with the length of the formatted rate.
        commissionSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.main_orange)), 3, 8, SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        commissionSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.main_orange)), 17, commissionStr.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
        commission.setText(commissionSpannable);

        //支付宝的信息
        alipay.setText(getContext().getString(R.string.withdraw_dialog_alipay, SPEngine.getSPEngine().getString("alipay_id")));
        name.setText(getContext().getString(R.string.withdraw_dialog_name, SPEngine.getSPEngine().getString("alipay_name")));

        certain.setOnClickListener(this);
        cancel.setOnClickListener(this);
        findViewById(R.id.ll_root).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // A tap on the root layout matches neither case, so it closes the dialog without calling
        // the callback.
        switch (v.getId()) {
        case R.id.tv_withdraw_cancel:
            callback.onChoice(-2);
            break;
        case R.id.tv_withdraw_certain:
            callback.onChoice(-1);
            break;
        }
        // Runs after every click, so confirm and cancel call the callback while the dialog is
        // still showing.
        dismiss();
    }
}

/*
 * Bottom sheet that shows a course price and a pay button whose click handling is supplied by the
 * caller. A tap on the root layout dismisses it. Users who are not VIP also see a header with an
 * open-VIP link.
 */
package com.dralevo.fenxiao.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.dialog.BaseDialog;
import com.dralevo.core.util.AppUtils;
import com.dralevo.fenxiao.R;

public class CourseBuyBottomDialog extends BaseDialog {
    private android.view.View.OnClickListener payClickListener;
    private float price;

    public CourseBuyBottomDialog(Context context, float price, View.OnClickListener payClickListener) {
        super(context, R.style.bottomDialog);
        this.price = price;
        this.payClickListener = payClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_buy_bottom);
        TextView tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        Button btn_wx_pay = (Button) findViewById(R.id.btn_wx_pay);
        // The yen sign is put in front of the price as formatted by AppUtils.formatDecimal, with 2
        // as the second argument.
        tv_pay_money.setText(String.format("%s%s", "¥", AppUtils.formatDecimal(price, 2)));
        btn_wx_pay.setOnClickListener(payClickListener);
        findViewById(R.id.ll_dialog_root).setOnClickListener(DismissClickListener.create(this));
        // Only an is_vip value of exactly 1 hides the header. Any other value shows it and
        // connects the open-VIP link to OpenVipClickListener.
        if (SPEngine.getSPEngine().getUserInfo().getIs_vip() == 1) {
            findViewById(R.id.ll_header).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_header).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_open_vip).setOnClickListener(OpenVipClickListener.create(this));
        }
    }
}

/*
 * Payment prompt for a single course order. It shows a title, a message, the course title and a
 * price, and hands its buy and close clicks to BuyClickListener and CloseClickListener. The
 * package-private fields wxApi, price and orderId are shared with those listeners and with
 * PayReqConsumer. The dialog also owns the progress dialog that stays up while a payment request
 * is pending.
 */
package com.dralevo.fenxiao.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.dralevo.core.dialog.BaseDialog;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.util.AppUtils;
import com.dralevo.fenxiao.R;

public class CourseBuyTipDialog extends BaseDialog {
    private String title;
    private String content;
    private String courseTitle;

    /**
     * Null until the first buy click creates and registers it. PayReqConsumer sends through it, so
     * it must be set before a payment request completes.
     */
    IWXAPI wxApi;

    float price;

    String orderId;

    public CourseBuyTipDialog(Context context, String title, String content, String orderId, String courseTitle, float price) {
        super(context, R.style.normalDialog);
        this.title = title;
        this.content = content;
        this.courseTitle = courseTitle;
        this.price = price;
        this.orderId = orderId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_course_buy_tip);

        TextView tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_content = (TextView) findViewById(R.id.tv_dialog_content);
        TextView tv_course_title = (TextView) findViewById(R.id.tv_course_title);
        TextView tv_buy = (TextView) findViewById(R.id.tv_buy);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);

        tv_dialog_title.setText(title);
        tv_dialog_content.setText(content);
        tv_course_title.setText(String.format("课程标题：%s", courseTitle));
        tv_buy.setText(String.format("购买¥%s", AppUtils.formatDecimal(price, 2)));
        tv_buy.setOnClickListener(BuyClickListener.create(this));
        iv_close.setOnClickListener(CloseClickListener.create(this));
    }

    /**
     * Progress dialog for a pending payment request. It is null before anything has been shown and
     * again after dismissLoading.
     */
    private Dialog loadingDialog = null;

    public void showLoading() {
        showLoadingDialog(getContext().getString(R.string.wait_moment));
    }

    public void showLoadingDialog(String tips) {
        // A call made while a progress dialog is already visible does nothing, so repeated calls
        // never stack progress dialogs.
        if (loadingDialog != null && loadingDialog.isShowing())
            return;
        loadingDialog = DialogManager.getInstance().showProgress(getContext(), tips);
    }

    public void dismissLoading() {
        // 关闭"等待"提示框
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Reset to null so that the next showLoadingDialog creates a new progress dialog
            // instead of checking a closed one.
            loadingDialog = null;
        }
    }
}

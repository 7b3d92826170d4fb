/*
 * Shows the QR code image from the address stored in SPEngine as soon as data is set up and, when
 * online, asks DataRequestManager to reload the QR info. Every onSuccess reply rereads the stored
 * address and reloads the image, and the download link saves whatever address qrUrl holds when it
 * is clicked.
 */
package com.dralevo.fenxiao.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.AppFileHelper;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.presenter.BasePresenter;

/**
 * 提示用户需要关注官方公众号才可提现，并展示公众号二维码
 */
public class WithdrawPubAccActivity extends BaseActivity {
    private TextView tipView;
    private ImageView qrImageView;
    private TextView downloadPicView;
    /**
     * The initial value is replaced in initData by the stored address before any use.
     */
    String qrUrl = "http://images.example/public_account_qr.png";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_training;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        ((LinearLayout) findView(R.id.ll_content)).setVisibility(View.VISIBLE);
        titleBar.setTitleText("提现");
        tipView = (TextView) findView(R.id.tv_text);
        qrImageView = (ImageView) findView(R.id.iv_rq);
        downloadPicView = (TextView) findView(R.id.tv_download_pic);
    }

    @Override
    protected void initData() {
        // The stored address is loaded first without waiting for the network, and the request
        // below may lead to a new one.
        qrUrl = SPEngine.getSPEngine().getPublicRqCardAddress();
        tipView.setText("需要关注官方公众号才可提现");
        ImageLoader.loadScaledImageWithPlaceholder(this, qrUrl, qrImageView);
        if (NetworkUtil.isNetworkAvailable()) {
            DataRequestManager.getInstance().loadQrCodeInfo(this);
        }
    }

    @Override
    protected void initListeners() {
        downloadPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Saves the address current at click time, which is the reread one once onSuccess
                // has run.
                AppFileHelper.saveRemoteImage(WithdrawPubAccActivity.this, qrUrl);
            }
        });
    }

    @Override
    public void onSuccess(int requestCode, String requestUrl, Object object) {
        super.onSuccess(requestCode, requestUrl, object);
        // Any success reply, whatever its request code, rereads the stored address and reloads the
        // image.
        qrUrl = SPEngine.getSPEngine().getPublicRqCardAddress();
        ImageLoader.loadScaledImageWithPlaceholder(this, qrUrl, qrImageView);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

}

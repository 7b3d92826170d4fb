/*
 * Shows the official customer-service QR code and lets the user save it. initData first draws the
 * address cached in SPEngine, then asks the server for the current one, and redraws only when the
 * answer is non-empty and different. qrAddress is shared by the cached read, the server callback
 * and the download listener, so a save always uses the latest address known.
 */
package com.dralevo.fenxiao.activity;

import android.graphics.Color;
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
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.core.lifecycle.ApiCallback;

public class SupportStaffActivity extends BaseActivity {
    private TextTitleBar titleBar3;
    private LinearLayout contentLayout;
    private TextView tipText;
    private ImageView qrImage;
    private TextView downloadButton;
    private String qrAddress;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_teacher_training;
    }

    @Override
    protected void initViews() {
        titleBar3 = (TextTitleBar) findView(R.id.titlebar);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        // The layout is shared with TeacherTrainingActivity, so the content area is forced visible
        // and the page text is set here.
        contentLayout.setVisibility(View.VISIBLE);
        tipText = (TextView) findView(R.id.tv_text);
        qrImage = (ImageView) findView(R.id.iv_rq);
        downloadButton = (TextView) findView(R.id.tv_download_pic);
        titleBar3.setTitleText("客服");
        tipText.setText("添加官方公众号后即可联系客服");
        findViewById(R.id.rl_root).setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initData() {
        LogUtils.log(SPEngine.getSPEngine().getPublicRqCardAddress());
        // When nothing is cached, the image stays empty until the request succeeds.
        qrAddress = SPEngine.getSPEngine().getPublicRqCardAddress();
        if (!StringUtils.isEmpty(qrAddress))
            loadQrImage();
        DataRequestManager.getInstance().loadQrCodeInfo(new ApiCallback() {
            @Override
            public void onSuccess(int resultCode, String url, Object result) {
                // Any failure response or error code leaves whatever image is already shown.
                MapEntity entity = (MapEntity) result;
                if (entity.isSuccess()) {
                    String qrAddressNew = entity.res_data.get("public_rq_code_address");
                    // If the cached and server addresses are both "a", nothing reloads; a
                    // different non-empty value replaces qrAddress and redraws.
                    if (!StringUtils.isEmpty(qrAddressNew) && !qrAddressNew.equals(qrAddress)) {
                        qrAddress = qrAddressNew;
                        loadQrImage();
                    }
                }
            }

            @Override
            public void onFailure(int resultCode, String errorMessage) {

            }
        });
    }

    // Loads the QR code image into the view.
    void loadQrImage() {
        // The URL is scaled to the screen, cached on disk with DiskCacheStrategy.ALL, and shows
        // the loading icon both while loading and on error.
        ImageLoader.getRequestManager(this)
                .load(ImageUrlUtils.scaleToScreen(qrAddress))
                .dontAnimate()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.icon_img_loading)
                .error(R.mipmap.icon_img_loading)
                .into(qrImage);
    }

    @Override
    protected void initListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With no address known yet, the tap does nothing.
                if (!StringUtils.isEmpty(qrAddress))
                    AppFileHelper.saveRemoteImage(SupportStaffActivity.this, qrAddress);
            }
        });
    }
}

/*
 * Shows a QR code on a white page, with a tip text and a button that saves the image. initData
 * draws whatever address SPEngine already holds, then asks DataRequestManager for a fresh one.
 * onSuccess reads the address back out of SPEngine rather than from the result. onFailure shows
 * the error state only when no address was ever loaded. The qrCodeAddress field is shared by the
 * image loader and the save button, so both act on the last address read.
 */
package com.dralevo.fenxiao.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.AppFileHelper;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

public class PublicAccountsActivity extends BaseActivity {
    private TextView tipText;
    private ImageView qrCodeImage;
    /**
     * Last address read from SPEngine; while it is null or empty, nothing is drawn.
     */
    private String qrCodeAddress;
    private StateLayoutManager stateLayoutManager;
    private TextView downloadPicView;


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
        titleBar = findView(R.id.titlebar);
        LinearLayout ll_content = findView(R.id.ll_content);
        ll_content.setVisibility(View.VISIBLE);
        titleBar.setTitleText("官方公众号");
        tipText = findView(R.id.tv_text);
        qrCodeImage = findView(R.id.iv_rq);
        downloadPicView = findView(R.id.tv_download_pic);
        stateLayoutManager = new StateLayoutManager.StateLayoutBuilder(this).build();
        findViewById(R.id.rl_root).setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void initData() {
        tipText.setText("关注官方公众号获取更多资讯与活动，\n同时即时了解与您相关的信息。");
        // The stored address is drawn first so the page is not blank while the request runs.
        qrCodeAddress = SPEngine.getSPEngine().getPublicRqCardAddress();
        if (!StringUtils.isEmpty(qrCodeAddress)) {
            loadQrCode();
        }

        // Runs even when a stored address exists, so an older image is redrawn if the request
        // succeeds.
        DataRequestManager.getInstance().loadQrCodeInfo(this);
    }

    @Override
    protected void initListeners() {
        downloadPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Saves whatever address the field holds at the moment of the click.
                AppFileHelper.saveRemoteImage(PublicAccountsActivity.this, qrCodeAddress);
            }
        });
    }

    void loadQrCode() {
        // scaleToScreen adapts the URL before loading. The loading icon serves as both placeholder
        // and error image, and caching ALL lets a repeat visit show the image from disk.
        ImageLoader.getRequestManager(this)
                .load(ImageUrlUtils.scaleToScreen(qrCodeAddress))
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.icon_img_loading)
                .error(R.mipmap.icon_img_loading)
                .into(qrCodeImage);
    }

    @Override
    public void onSuccess(int what, String sign, Object result) {
        super.onSuccess(what, sign, result);
        // The cast assumes the one request this screen starts always answers with a MapEntity.
        MapEntity entity = (MapEntity) result;
        if (entity.isSuccess()) {
            // The new address is reread from SPEngine, not taken from the entity, so this relies
            // on the request having stored it there.
            qrCodeAddress = SPEngine.getSPEngine().getPublicRqCardAddress();
            if (!StringUtils.isEmpty(qrCodeAddress)) {
                loadQrCode();
            }
        }
    }

    @Override
    public void onFailure(int what, String sign) {
        super.onFailure(what, sign);
        // An image already on screen from the stored address is kept rather than replaced by the
        // error state.
        if (StringUtils.isEmpty(qrCodeAddress)) {
            stateLayoutManager.showState(StateLayoutManager.ViewState.ERROR);
        }
    }
}

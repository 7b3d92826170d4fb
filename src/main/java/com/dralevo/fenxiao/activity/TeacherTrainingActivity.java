/*
 * Shows the QR code of the user's training teacher and lets the user save it. initData first draws
 * from the cached user info, then requests fresh data with this activity as the callback. A 306
 * reply writes the new address back into the cached user info and redraws, and any failure
 * switches to the error state. showQrCode chooses between the message layout, the image and the
 * empty state. The title bar's right text opens SupportStaffActivity.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.AppFileHelper;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.Map;

public class TeacherTrainingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout contentLayout;
    private TextView tipText;
    private ImageView qrImage;
    private TextView downloadButton;
    private String qrAddress;
    private String defaultQrAddress;
    private StateLayoutManager statusView;
    private RelativeLayout msgLayout;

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
        // Assigns the inherited titleBar field, which the StateLayoutManager below wraps and
        // initListeners later casts back.
        titleBar = (TextTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitleText("培训导师");

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        tipText = (TextView) findViewById(R.id.tv_text);
        qrImage = (ImageView) findViewById(R.id.iv_rq);
        downloadButton = (TextView) findViewById(R.id.tv_download_pic);
        msgLayout = (RelativeLayout) findView(R.id.rl_msg);
        statusView = new StateLayoutManager.StateLayoutBuilder(this)
                .setTitleBar(titleBar)
                .build();
    }

    @Override
    protected void initData() {
        defaultQrAddress = SPEngine.getSPEngine().getUserInfo().getCardAddress();
        // The first draw uses the cached user id and address, so the screen is filled before the
        // network replies.
        showQrCode(SPEngine.getSPEngine().getUserInfo().getRq_user_id(), defaultQrAddress, qrImage);
        // Passing the activity as the callback routes replies into onSuccess and onFailure below.
        DataRequestManager.getInstance().loadQrCodeInfo(this);
    }

    @Override
    protected void initListeners() {
        ((TextTitleBar) titleBar).setRightTextAndLis("客服",
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        Intent intent = new Intent(TeacherTrainingActivity.this,
                                SupportStaffActivity.class);
                        startActivity(intent);
                    }
                });

        downloadButton.setOnClickListener(this);
    }


    @Override
    public void onSuccess(int resultCode, String url, Object result) {
        super.onSuccess(resultCode, url, result);
        // Only result code 306 is handled; any other code is ignored after the base handling.
        switch (resultCode) {
            // QR code info of the user's teacher
            case 306:
                MapEntity entity = (MapEntity) result;
                if (entity.isSuccess()) {
                    Map<String, String> qrCodeMap = entity.res_data;
                    String userId = qrCodeMap.get("user_id");
                    qrAddress = qrCodeMap.get("rq_card_address");
                    // The returned address is passed to setCardAddress whether or not it is empty,
                    // so the next opening starts from it.
                    SPEngine.getSPEngine().getUserInfo().setCardAddress(qrAddress);
                    // The user id from the reply, not the cached one, now picks the branch in
                    // showQrCode.
                    showQrCode(userId, qrAddress, qrImage);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int code, String message) {
        super.onFailure(code, message);
        // Any failure switches to the error state, even if a cached QR code is already showing.
        statusView.showState(StateLayoutManager.ViewState.ERROR);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_download_pic:
                // The freshly fetched address wins; otherwise it falls back to the cached one read
                // in initData, which may itself be empty.
                if (!StringUtils.isEmpty(qrAddress)) {
                    AppFileHelper.saveRemoteImage(this, qrAddress);
                } else {
                    AppFileHelper.saveRemoteImage(this, defaultQrAddress);
                }
                break;

            default:
                break;
        }
    }

    // No teacher: show the message layout; teacher without QR code: show the empty state.
    private void showQrCode(String userId, String qr_address, ImageView imageview) {
        // An empty user id only swaps the content for the message layout and leaves statusView's
        // state as it was.
        if (StringUtils.isEmpty(userId)) {
            contentLayout.setVisibility(View.GONE);
            msgLayout.setVisibility(View.VISIBLE);
        } else {
            if (!StringUtils.isEmpty(qr_address)) {
                // Showing SUCCESS first clears an empty or error state left by an earlier call.
                statusView.showState(StateLayoutManager.ViewState.SUCCESS);
                contentLayout.setVisibility(View.VISIBLE);
                ImageLoader.getRequestManager(this)
                        .load(ImageUrlUtils.scaleToScreen(qr_address))
                        .dontAnimate()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.icon_img_loading)
                        .error(R.mipmap.icon_img_loading)
                        .into(imageview);
            } else {
                // Both layouts are hidden so that only the empty state's image and text are
                // visible.
                contentLayout.setVisibility(View.GONE);
                msgLayout.setVisibility(View.GONE);
                statusView
                        .setEmptyImage(R.mipmap.icon_empty_no_rq)
                        .setEmptyText("您的导师还没有上传微信二维码", null)
                        .showState(StateLayoutManager.ViewState.EMPTY);
            }
        }
    }
}

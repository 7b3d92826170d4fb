/*
 * Lets the user choose a QR image and upload it as their shop's QR address. pickQrImage opens a
 * single-image picker under request code 1, and onActivityResult stores imagePath and requests an
 * upload token. In onSuccess, case 1 uploads that file with the token, builds uploadedUrl from the
 * access prefix and the returned key, and calls updateUserInfo. Case 3 shows the local file and
 * stores uploadedUrl in the cached user info. imagePath and uploadedUrl carry state between these
 * steps, so they only make sense in this order.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.DeviceUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.core.lifecycle.ApiDoubleCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class UpLoadRQActivity extends BaseActivity implements View.OnClickListener {
    private TextTitleBar titleBar4;
    private TextView uploadText;
    private ImageView qrImage;
    private String imagePath;
    /**
     * Sent with the token request in onActivityResult.
     */
    public String uploadType = "1";
    private TextView selectHint;
    private TextView selectButton;
    /**
     * Set only after the file upload succeeds, and read by case 3 when the save is confirmed.
     */
    private String uploadedUrl = null;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_rq;
    }

    @Override
    protected void initViews() {
        titleBar4 = (TextTitleBar) findView(R.id.titlebar);
        titleBar4.setTitleText("微信名片");
        uploadText = (TextView) findViewById(R.id.tv_upload_rq);
        qrImage = (ImageView) findViewById(R.id.iv_rq);
        selectHint = (TextView) findView(R.id.tv_select_rq);
        selectButton = (TextView) findView(R.id.tv_btn_select_rq);
    }

    @Override
    protected void initData() {
        // The cached shop address picks the first layout: when it is empty, the select hint and
        // button are shown; otherwise the image and the re-upload text are shown.
        String shop_rq_address = SPEngine.getSPEngine().getUserInfo().getShop_rq_address();
        if (StringUtils.isEmpty(shop_rq_address)) {
            selectHint.setVisibility(View.VISIBLE);
            selectButton.setVisibility(View.VISIBLE);
            qrImage.setVisibility(View.GONE);
            uploadText.setVisibility(View.GONE);

        } else {
            selectHint.setVisibility(View.GONE);
            selectButton.setVisibility(View.GONE);
            qrImage.setVisibility(View.VISIBLE);
            uploadText.setVisibility(View.VISIBLE);
            ImageLoader.loadScaledImageWithPlaceholder(this, shop_rq_address, qrImage);
        }
    }

    @Override
    protected void initListeners() {
        uploadText.setOnClickListener(this);
        selectButton.setOnClickListener(this);
    }

    @Override
    public void onSuccess(int resultCode, String url, Object result) {
        super.onSuccess(resultCode, url, result);
        // Both cases depend on imagePath having been set in onActivityResult before the token was
        // requested.
        switch (resultCode) {
            // upload token received: upload the selected image
            case 1:
                LogUtils.log("接收七牛返回的url" + url);
                MapEntity entity = (MapEntity) result;
                if (entity.isSuccess()) {
                    Map<String, String> qiniuMap = entity.res_data;
                    String upload_token = qiniuMap.get("upload_token");
                    final String accessPrefixUrl = qiniuMap.get("access_prefix_url");
                    // Without a token or prefix only a log line is written, so no upload starts
                    // and no dialog appears.
                    if (upload_token != null && accessPrefixUrl != null) {
                        ApiProvider.getUserApi()
                                .uploadImage(new ApiDoubleCallback() {
                                    @Override
                                    public void onSuccess(int resultCode, String key, Object result) {
                                        // The key is joined to the prefix with exactly one slash:
                                        // prefix "cdn/" with key "a.png" gives "cdn/a.png", and
                                        // prefix "cdn" gives the same.
                                        String lastWord = accessPrefixUrl.substring(accessPrefixUrl.length() - 1);
                                        if (lastWord.equals("/")) {
                                            uploadedUrl = accessPrefixUrl + key;
                                        } else {
                                            uploadedUrl = accessPrefixUrl + "/" + key;
                                        }
                                        // The two null arguments leave those fields out, and the
                                        // confirmation is handled in case 3 of the outer
                                        // onSuccess.
                                        ApiProvider.getUserApi().updateUserInfo(UpLoadRQActivity.this,
                                                null, null, uploadedUrl);

                                    }

                                    @Override
                                    public void onFailure(int resultCode, String errorMessage) {
                                        // A failed upload closes the wait dialog and shows a short
                                        // failure toast; the shown image is not rolled back.
                                        UpLoadRQActivity.this.dismissProgressDialog();
                                        ToastUtils.showShort(UpLoadRQActivity.this, "上传失败");
                                    }

                                    @Override
                                    public void onProgress(double percent) {
                                        // The wait dialog is shown for any value below 100 and
                                        // dismissed only when the value reaches exactly 100.
                                        if (percent < 100)
                                            showProgressDialog(getResources().getString(R.string.wait_moment));
                                        else if (percent == 100) {
                                            UpLoadRQActivity.this.dismissProgressDialog();
                                        }
                                    }
                                }, new File(imagePath), upload_token);
                    } else {
                        LogUtils.log("未获取到Token");
                    }
                }
                break;
            // uploaded address saved
            case 3:
                BaseOldEntity baseEntity = (BaseOldEntity) result;
                // The dialog is closed before the result is checked, so it goes away whether the
                // save succeeded or not.
                dismissProgressDialog();
                if (baseEntity.isSuccess()) {
                    ImageLoader.loadScaledImageWithPlaceholder(this, "file://" + imagePath, qrImage);
                    SPEngine.getSPEngine().getUserInfo().setShop_rq_address(uploadedUrl);
                    ToastUtils.showShort(this, "上传成功");
                } else {
                    // On failure the server's own message is shown.
                    ToastUtils.showShort(this, baseEntity.msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int code, String message) {
        super.onFailure(code, message);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Both the first-time select button and the re-upload text open the same picker.
            case R.id.tv_btn_select_rq:
                pickQrImage();
                break;
            case R.id.tv_upload_rq:
                pickQrImage();
                break;
            default:
                break;
        }
    }

    // Opens the image picker for a single image.
    private void pickQrImage() {
        // The picker opens only while external storage is mounted.
        if (!DeviceUtils.isExternalStorageMounted()) {
            ToastUtils.showShortRes(this, R.string.sdcard_unavailable);
        } else {
            Intent intent = new Intent(this, MultiImageSelectorActivity.class);
            // The camera tile is offered and single-select mode is used; request code 1 must match
            // the case in onActivityResult.
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                    MultiImageSelectorActivity.MODE_SINGLE);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, and only the first returned path is used.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ArrayList<String> pathList = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    if (pathList != null && pathList.size() > 0) {
                        imagePath = pathList.get(0);
                        if (!StringUtils.isEmpty(imagePath)) {
                            // The view switches to the image layout before the upload, then the
                            // token request starts the chain that ends in case 3.
                            qrImage.setVisibility(View.VISIBLE);
                            uploadText.setVisibility(View.VISIBLE);
                            selectButton.setVisibility(View.GONE);
                            ApiProvider.getUserApi().getUploadToken(UpLoadRQActivity.this, uploadType);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}

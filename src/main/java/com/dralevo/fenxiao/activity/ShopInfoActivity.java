/*
 * Shows the shop's name, description and badge image from ShopSPEngine and lets the user change
 * them. Name and description edits open separate activities, and onResume reloads all three values
 * so they are fresh on return. A new badge goes through a fixed chain: image picker, crop to a
 * timestamped file, upload-token request, upload of the cropped file, then updateShopInfo with the
 * resulting URL. Each step is started from the previous step's result. capturedAvatarPath,
 * uploadToken, accessPrefixUrl and headUrl carry values between steps, so each must be set before
 * the step that reads it.
 */
package com.dralevo.fenxiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.Constants;
import com.dralevo.core.lifecycle.ApiDoubleCallback;
import com.dralevo.core.util.AppFileHelper;
import com.dralevo.core.util.DeviceUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.ImageUrlUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.RoundedImageView;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {

    RoundedImageView avatarView;
    RelativeLayout headLayout, shopNameLayout, shopDescLayout;
    TextView shopNameText, shopDescText;
    ShopInfoActivity activity;

    /**
     * Output path of the crop step; set when the picker returns and read when the upload starts.
     */
    String capturedAvatarPath;
    String uploadToken;
    /**
     * Base URL that the uploaded file key is appended to.
     */
    String accessPrefixUrl;
    /**
     * Final badge URL; set in the upload callback and written to ShopSPEngine only after the 204
     * reply reports success.
     */
    String headUrl;


    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_info;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        avatarView = (RoundedImageView) findView(R.id.riv_head);
        headLayout = (RelativeLayout) findView(R.id.rl_head);
        shopNameLayout = (RelativeLayout) findView(R.id.rl_shop_name);
        shopDescLayout = (RelativeLayout) findView(R.id.rl_shop_desc);

        shopNameText = (TextView) findView(R.id.tv_shop_name);
        shopDescText = (TextView) findView(R.id.tv_shop_desc);
    }

    @Override
    protected void initData() {
        activity = this;
    }

    @Override
    protected void initListeners() {
        avatarView.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        shopNameLayout.setOnClickListener(this);
        shopDescLayout.setOnClickListener(this);
    }

    /**
     * Reloading on every resume shows whatever ShopSPEngine holds when the user comes back from
     * another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showShopInfo();
    }

    private void showShopInfo() {
        ShopSPEngine engine = ShopSPEngine.getInstance();
        shopNameText.setText(engine.getShop_name());
        shopDescText.setText(engine.getShop_remark());
        // The stored address is passed through ImageUrlUtils.thumbnail before loading.
        ImageLoader.loadShopImage(activity, ImageUrlUtils.thumbnail(engine.getAvatar_address()), avatarView);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Intent intent = null;

        switch (v.getId()) {
            case R.id.rl_shop_name:
                intent = new Intent(activity, EditShopNameActivity.class);
                break;
            case R.id.rl_shop_desc:
                intent = new Intent(activity, EditShopDescActivity.class);
                break;
            case R.id.rl_head:
                pickShopImage();
                break;
            // Tapping the badge opens a viewer for the current image, or the picker when no badge
            // is stored yet.
            case R.id.riv_head:
                String url = ShopSPEngine.getInstance().getAvatar_address();
                if (StringUtils.isEmpty(url)) {
                    pickShopImage();
                } else {
                    ArrayList<String> imgList = new ArrayList<>();
                    imgList.add(url);
                    CommonImagePagerActivity.launch(activity, imgList, 0);
                }
                break;
        }
        // Only the name and description cases build an intent; the image cases start their own
        // flows.
        if (intent != null) {
            startActivity(intent);
        }
    }

    private void pickShopImage() {

        // Without mounted external storage the picker is not opened and a toast is shown instead.
        if (!DeviceUtils.isExternalStorageMounted()) {
            ToastUtils.showShortRes(activity, R.string.sdcard_unavailable);
        } else {
            Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
            // whether show camera
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
            // single select mode
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
            // RESULT_FIRST_USER serves as the picker's request code and the crop step uses 2;
            // onActivityResult tells the two apart by these codes.
            startActivityForResult(intent, Activity.RESULT_FIRST_USER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or crop returns without sending any request.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Activity.RESULT_FIRST_USER:
                    // Get the result list of select image paths
                    ArrayList<String> path = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    if (path != null && path.size() > 0) {
                        // The picker runs in single-select mode, so only the first path is used.
                        String imgPath = path.get(0);
                        Intent cropIntent = new Intent(activity, CropImageActivity.class);
                        cropIntent.putExtra(CropImageActivity.IN_PATH_KEY, imgPath);
                        // The crop output takes its name from the current time in milliseconds, so
                        // each attempt writes a new file in the app's images directory.
                        capturedAvatarPath = AppFileHelper.getImagesDir() + File.separator
                                + System.currentTimeMillis() + ".jpg";
                        cropIntent.putExtra(CropImageActivity.OUT_PATH_KEY, capturedAvatarPath);
                        startActivityForResult(cropIntent, 2);
                        break;
                    }
                    break;
                case 2://裁剪图片返回
                    // The wait dialog is shown here; every branch that ends the chain, on success
                    // or failure, later calls the no-argument onSuccess().
                    showWaitDialog();
                    // Its MapEntity reply is handled in the action 1 branch of onSuccess.
                    ApiProvider.getUserApi().getUploadToken(ShopInfoActivity.this, Constants.TYPE_UPLOAD_IMAGE);
                    break;
            }
        }
    }

    @Override
    public void onSuccess(int action, String msg, Object data) {
        super.onSuccess(action, msg, data);
        switch (action) {
            case 1:
                if (data == null) {
                    onSuccess();
                } else {
                    MapEntity entity = (MapEntity) data;
                    if (entity.isSuccess()) {
                        uploadToken = entity.res_data.get("upload_token");
                        accessPrefixUrl = entity.res_data.get("access_prefix_url");
                        // Both values are required, and the non-empty check also ensures
                        // accessPrefixUrl has a last character for the join below.
                        if (!StringUtils.isEmpty(uploadToken) && !StringUtils.isEmpty(accessPrefixUrl)) {
                            ApiProvider.getUserApi().uploadImage(new ApiDoubleCallback() {

                                @Override
                                public void onProgress(double progress) {
                                }

                                @Override
                                public void onSuccess(int code, String msg, Object resData) {
                                    // Joins the prefix and the uploaded key (msg) with exactly one
                                    // slash: prefix "p" and key "k" give "p/k", and prefix "p/"
                                    // also gives "p/k".
                                    String lastChar = accessPrefixUrl.substring(accessPrefixUrl.length() - 1);
                                    LogUtils.log("last:" + lastChar);
                                    String imageUrl;
                                    if (lastChar.equals("/")) {
                                        imageUrl = accessPrefixUrl + msg;
                                    } else {
                                        imageUrl = accessPrefixUrl + "/" + msg;
                                    }

                                    JSONObject jsonObject = (JSONObject) resData;
                                    LogUtils.log("jsonObject:" + jsonObject.toString());
                                    int width = 0;
                                    int height = 0;
                                    try {
                                        // optInt returns 0 for a missing key, so width and height
                                        // stay 0 when the reply lacks them.
                                        width = jsonObject.optInt("width");
                                        height = jsonObject.optInt("height");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    headUrl = ImageUrlUtils.appendWidthHeight(imageUrl, width, height);
                                    LogUtils.log("head_url:" + headUrl);
                                    // Only the head URL is sent, with null name and description;
                                    // the reply is handled in the action 204 branch.
                                    ApiProvider.getMiscApi().updateShopInfo(activity, null, null, headUrl);
                                }

                                @Override
                                public void onFailure(int action, String msg) {
                                    // The call is qualified because an unqualified onSuccess
                                    // inside this callback would resolve to the callback's own
                                    // methods.
                                    ShopInfoActivity.this.onSuccess();
                                    ToastUtils.showShort(activity, "设置店徽失败");
                                }
                            }, new File(capturedAvatarPath), uploadToken);
                        } else {
                            onSuccess();
                            ToastUtils.showShort(activity, "获取上传Token失败");
                        }
                    } else {
                        ToastUtils.showShort(activity, entity.msg);
                        onSuccess();
                    }
                }

                break;

            case 204:
                onSuccess();
                if (data != null) {
                    BaseOldEntity baseOldEntity = (BaseOldEntity) data;
                    if (baseOldEntity.isSuccess()) {
                        // The stored avatar changes only after the server confirms; the screen is
                        // then reloaded from storage.
                        ShopSPEngine.getInstance().setAvatar_address(headUrl);
                        showShopInfo();
                        ToastUtils.showShort(activity, "店徽设置成功");
                    } else {
                        ToastUtils.showShort(activity, baseOldEntity.msg);
                    }
                }

                break;
        }
    }

    @Override
    public void onFailure(int action, String msg) {
        super.onFailure(action, msg);
        // Any failed request calls the no-argument onSuccess() without showing a toast.
        onSuccess();
    }
}

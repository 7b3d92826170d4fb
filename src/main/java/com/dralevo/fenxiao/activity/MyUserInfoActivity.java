/*
 * Shows the signed-in user's nickname and avatar from the SPEngine user info, and lets the user
 * change the avatar, edit the nickname or open the QR-code upload screen. Changing the avatar is a
 * chain of asynchronous steps: pick one image, crop it into a new file, request an upload token,
 * upload the cropped file, then send the resulting URL to the profile update call. The fields
 * cropOutputPath, uploadToken, accessPrefixUrl and uploadedHeadUrl carry values from one step to
 * the next, so each step relies on the earlier one having set them. The view is redrawn from
 * stored user info on every resume and after a successful update.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.Constants;
import com.dralevo.core.data.SPEngine;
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
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONObject;

public class MyUserInfoActivity extends BaseActivity implements View.OnClickListener{
    RoundedImageView avatarView;
    RelativeLayout headLayout;
    RelativeLayout nickLayout;
    RelativeLayout qrCodeLayout;
    TextView nickText;

    /**
     * Set in onActivityResult just before the crop screen opens; the upload step later reads the
     * cropped file from this path.
     */
    String cropOutputPath;
    /**
     * Built in the upload callback, but written to stored user info only after the update reply
     * under request code 0x03 reports success.
     */
    String uploadedHeadUrl;

    /**
     * Assigned in initData and used as the Context inside the click handler and the anonymous
     * upload callback.
     */
    MyUserInfoActivity thisActivity;

    /**
     * Both come from the token reply; accessPrefixUrl is the base to which the uploaded file's
     * name is joined to form the avatar URL.
     */
    String uploadToken;
    String accessPrefixUrl;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_user_info;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        avatarView = (RoundedImageView) findView(R.id.riv_head);
        headLayout = (RelativeLayout) findView(R.id.rl_head);
        nickLayout = (RelativeLayout) findView(R.id.rl_nick);
        qrCodeLayout = (RelativeLayout) findView(R.id.rl_wexin_qrcode);
        nickText = (TextView) findView(R.id.tv_nick);
    }

    @Override
    protected void initData() {
        thisActivity = this;
    }

    @Override
    protected void initListeners() {
        avatarView.setOnClickListener(this);
        headLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume picks up any change made to the stored user info while
        // another screen was in front.
        showUserInfo();
    }

    private void showUserInfo() {
        SPEngine.UserInfo userData = SPEngine.getSPEngine().getUserInfo();
        nickText.setText(userData.getNick_name());
        ImageLoader.loadHeadImage(this, ImageUrlUtils.thumbnail(userData.getAvatar()), avatarView);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Stays null for the two avatar cases, which navigate by themselves; only the nickname and
        // QR rows set it for the single startActivity below.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_head:
                pickAvatar();
                break;
            // Tapping the image opens the picker only when no avatar URL is stored; otherwise the
            // current avatar is shown full size in the image pager, starting at index 0.
            case R.id.riv_head:
                String headUrl = SPEngine.getSPEngine().getUserInfo().getAvatar();
                if (StringUtils.isEmpty(headUrl)) {
                    pickAvatar();
                } else {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(headUrl);
                    CommonImagePagerActivity.launch(thisActivity, urls, 0);
                }
                break;
            case R.id.rl_nick:
                intent = new Intent(thisActivity, EditNickActivity.class);
                break;
            case R.id.rl_wexin_qrcode:
                intent = new Intent(thisActivity, UpLoadRQActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Shows a toast and stops when external storage is not mounted; otherwise opens the selector
     * in single-image mode with the camera option, and the result returns under request code 0x01.
     */
    private void pickAvatar() {
        if (!DeviceUtils.isExternalStorageMounted()) {
            ToastUtils.showShortRes(thisActivity, R.string.sdcard_unavailable);
            return;
        }
        // 启动图片选择器
        Intent intent = new Intent(thisActivity, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // 选择模式
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, 0x01);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker or crop, leaves all state
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0x01:
                    //选图回调，进入裁剪
                    ArrayList<String> lists = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    // Only the first selected path is used; a missing or empty list ends the chain
                    // here.
                    if (lists != null && lists.size() > 0) {
                        String path = lists.get(0);
                        Intent cropIntent = new Intent(thisActivity, CropImageActivity.class);
                        cropIntent.putExtra(CropImageActivity.IN_PATH_KEY, path);
                        // The current time in milliseconds makes the file name, so each crop
                        // writes a new file rather than overwriting the last one.
                        cropOutputPath = AppFileHelper.getImagesDir() + File.separator + System.currentTimeMillis() + ".jpg";
                        cropIntent.putExtra(CropImageActivity.OUT_PATH_KEY, cropOutputPath);
                        startActivityForResult(cropIntent, 0x02);
                    }
                    break;
                // The crop screen's result only starts the token request; the token reply arrives
                // in onSuccess below because this activity is passed as the callback.
                case 0x02:
                    //上传
                    showWaitDialog();
                    ApiProvider.getUserApi().getUploadToken(this, Constants.TYPE_UPLOAD_IMAGE_HEAD);
                    break;
            }
        }
    }

    /**
     * Handles API replies, whose request codes are separate from the activity result codes above.
     * A reply under 0x01 is read as the upload-token map and starts the upload; a reply under 0x03
     * is read as the profile update result. Every path that ends the chain calls the no-argument
     * onSuccess().
     */
    @Override
    public void onSuccess(int requestCode, String requestName, Object entity) {
        super.onSuccess(requestCode, requestName, entity);
        if (requestCode == 0x01) {
            // A null reply ends the chain without uploading.
            if (entity == null) {
                onSuccess();
            } else {
                MapEntity mapEntity = (MapEntity) entity;
                if (mapEntity.isSuccess()) {
                    uploadToken = mapEntity.res_data.get("upload_token");
                    accessPrefixUrl = mapEntity.res_data.get("access_prefix_url");
                    // Both the token and the prefix must be non-empty; if either is missing, the
                    // chain ends with a toast.
                    if (!StringUtils.isEmpty(uploadToken) && !StringUtils.isEmpty(accessPrefixUrl)) {
                        ApiProvider.getUserApi().uploadImage(new ApiDoubleCallback() {
                            @Override
                            public void onSuccess(int requestCode, String requestName, Object entity) {
                                // Joins the prefix and the uploaded name (requestName) with
                                // exactly one slash. For example, "img/" + "a.jpg" gives
                                // "img/a.jpg", and "img" + "a.jpg" also gives "img/a.jpg". The
                                // isEmpty check above means the prefix has at least one character
                                // here.
                                String last = accessPrefixUrl.substring(accessPrefixUrl.length() - 1);
                                LogUtils.log("last:" + last);
                                String headUrl = last.equals("/") ? accessPrefixUrl + requestName : accessPrefixUrl + "/" + requestName;
                                JSONObject jsonObject = (JSONObject) entity;
                                LogUtils.log("jsonObject:" + jsonObject.toString());
                                // optInt returns 0 for a missing key, so absent dimensions are
                                // passed on as 0.
                                int width = 0;
                                int height = 0;
                                try {
                                    width = jsonObject.optInt("width");
                                    height = jsonObject.optInt("height");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                uploadedHeadUrl = ImageUrlUtils.appendWidthHeight(headUrl, width, height);
                                LogUtils.log("head_url:" + uploadedHeadUrl);
                                // Only the avatar argument is set; the reply comes back to this
                                // activity's onSuccess under request code 0x03.
                                ApiProvider.getUserApi().updateUserInfo(thisActivity, null, uploadedHeadUrl, null);
                            }

                            // Upload progress is not shown.
                            @Override
                            public void onProgress(double percent) {

                            }

                            // A failed upload only calls the activity's no-argument onSuccess,
                            // without showing a toast.
                            @Override
                            public void onFailure(int errorCode, String message) {
                                MyUserInfoActivity.this.onSuccess();
                            }
                        }, new File(cropOutputPath), uploadToken);
                    } else {
                        onSuccess();
                        ToastUtils.showShort(thisActivity, "获取上传Token失败");
                    }
                } else {
                    onSuccess();
                    ToastUtils.showShort(thisActivity, mapEntity.msg);
                }
            }
        } else if (requestCode == 0x03) {
            // A null reply only calls onSuccess(), leaving the stored avatar and the view
            // unchanged.
            onSuccess();
            if (entity != null) {
                BaseOldEntity baseEntity = (BaseOldEntity) entity;
                if (baseEntity.isSuccess()) {
                    // The stored avatar changes only on success, and showUserInfo then redraws it
                    // from storage.
                    SPEngine.getSPEngine().getUserInfo().setAvatar(uploadedHeadUrl);
                    showUserInfo();
                    ToastUtils.showShort(thisActivity, "头像设置成功");
                } else {
                    ToastUtils.showShort(thisActivity, baseEntity.msg);
                }
            }
        }
    }

    /**
     * Any failed request that uses this activity as its callback also ends in the no-argument
     * onSuccess().
     */
    @Override
    public void onFailure(int errorCode, String message) {
        super.onFailure(errorCode, message);
        onSuccess();
    }
}

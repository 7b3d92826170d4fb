/*
 * Handles account-level requests: login, phone binding, verification codes, profile, own courses,
 * money history and version. It also has two pieces with local state: a throttled server clock
 * sync and a lazily built upload configuration for image uploads through the Qiniu SDK.
 * syncServerTime stores the device-minus-server offset in MyApplication.timeMark and records its
 * last success in lastSyncTime, with syncing blocking overlapping requests. uploadImage builds a
 * unique object key and hands the file, key and caller-supplied token to an UploadManager
 * configured by getUploadConfig. The other methods build a JSON body or query and send it through
 * a new ApiClient bound to the caller's callback.
 */
package com.dralevo.fenxiao.engine;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.lifecycle.ApiClient;
import com.dralevo.core.lifecycle.ApiDoubleCallback;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.DeviceUtils;
import com.dralevo.core.util.FileUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.data.EnvironmentVariable;
import com.dralevo.fenxiao.data.UrlConstants;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.engine.entity.CostHistoryEntity;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.engine.entity.LoginEntity;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.engine.entity.UserInfoEntity;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import org.json.JSONObject;

public class UserApi {

    /**
     * Built once by getUploadConfig and reused by every later upload.
     */
    private Configuration uploadConfiguration;
    /**
     * Device time in ms of the last successful sync. It starts at 0, so the first call is not
     * throttled.
     */
    private long lastSyncTime;
    /**
     * True while a sync request is in flight. Both the success and failure callbacks clear it, so
     * a later call can try again.
     */
    private boolean syncing;

    /**
     * 同步服务器时钟
     */
    public void syncServerTime() {
        try {
            // Skips the request if the last successful sync was under 300,000 ms (five minutes)
            // ago. Math.abs also throttles when the device clock has moved backwards by less than
            // that.
            if (Math.abs(System.currentTimeMillis() - lastSyncTime) < 300_000) {
                return;
            }
            if (syncing) {
                return;
            }
            // Set before the request is sent, so a second call arriving before the response
            // returns early instead of issuing a duplicate request.
            syncing = true;
            ApiClient apiClient = new ApiClient(new ApiCallback() {
                @Override
                public void onSuccess(int unique_code, String msg, Object entity) {
                    // Cleared first, so the early returns for a null entity or a missing res_data
                    // still leave syncing free.
                    syncing = false;
                    if (entity == null) {
                        return;
                    }
                    MapEntity mapEntity = (MapEntity) entity;
                    if (mapEntity.res_data == null) {
                        return;
                    }
                    String server_time = mapEntity.res_data.get("server_time");
                    try {
                        // A missing or non-numeric server_time throws here and is swallowed,
                        // leaving lastSyncTime unchanged. The next call therefore retries instead
                        // of waiting five minutes.
                        long serverTime = Long.parseLong(server_time);
                        if (serverTime > 0) {
                            lastSyncTime = System.currentTimeMillis();
                            // timeMark is device time minus the server's value. For example,
                            // device 1,000,010,000 and server 1,000,000,000 give 10,000, which is
                            // positive whenever the device is ahead.
                            MyApplication.getInstance().timeMark = lastSyncTime - serverTime;
                            LogUtils.log("获取到的时间差 deltaTime:" + MyApplication.getInstance().timeMark);
                            long abs = Math.abs(MyApplication.getInstance().timeMark);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(int errorCode, String errorStr) {
                    syncing = false;
                }
            });
            apiClient.get(13, UrlConstants.PUBLIC_GET_TIME, MapEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Configuration getUploadConfig() {
        Configuration config = null;
        try {
            // Built lazily on the first call. If building throws, the field stays null and this
            // call returns null, so the next call tries again.
            if (uploadConfiguration == null) {
                String filePath = AppUtils.getRecordDir(MyApplication.instance);
                FileRecorder fileRecorder = new FileRecorder(filePath);
                // Names an upload's resume record by appending the reversed absolute file path to
                // the key, so one key uploaded from two files keeps separate records. For example,
                // key "k" with /a/b.png gives "k_._gnp.b/a/".
                KeyGenerator keyGen = new KeyGenerator() {
                    public String gen(String key, File file) {
                        return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
                    }
                };
                // Uploads go to the host of the app's server setting (EnvironmentVariable.SERVER).
                uploadConfiguration = new Configuration.Builder().recorder(fileRecorder, keyGen)
                        .zone(new FixedZone(new String[]{URI.create(EnvironmentVariable.SERVER).getAuthority()})).useHttps(false).build();
                config = uploadConfiguration;
            } else {
                config = uploadConfiguration;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return config;
    }

    /*
     * 获取上传token
     */
    public void getUploadToken(ApiCallback callback, String uploadType) {
        try {
            ApiClient client = new ApiClient(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("upload_type", uploadType);
            client.getWithParams(1,
                    UrlConstants.PUBLIC_UPLOAD_TOKEN, MapEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片
     */
    public void uploadImage(final ApiDoubleCallback callback, File file, String token) {
        // Each upload gets its own UploadManager, but all of them share the cached configuration
        // and its record directory.
        final UploadManager uploadManager = new UploadManager(getUploadConfig());

        String fileExtension = FileUtils.getFileExtension(file.getAbsolutePath());
        // Falls back to png when FileUtils finds no extension; photo.jpg keeps jpg.
        String fileType = StringUtils.isEmpty(fileExtension) ? "png" : fileExtension;
        final StringBuilder fileKey = new StringBuilder();
        fileKey.append("images/A");
        // The object key is images/A, then AppUtils.encode of the user id plus a random UUID, then
        // the extension. Repeated uploads by the same user therefore get different keys.
        String uuid = UUID.randomUUID() + "";
        fileKey.append(
                AppUtils.encode(SPEngine.getSPEngine().getUserInfo().getUser_id() + uuid))
                .append(".").append(fileType);

        uploadManager.put(file, fileKey.toString(), token,
                new UpCompletionHandler() {
                    public void complete(String key, ResponseInfo info,
                                         JSONObject res) {
                        // On success, the uploaded key and the server's JSON response go to
                        // onSuccess under code 2. On failure, only the key is passed, as the error
                        // text.
                        if (info.isOK()) {
                            try {
                                callback.onSuccess(2, key, res);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            callback.onFailure(2, key);
                        }
                    }
                }, new UploadOptions(null, null,
                false, new UpProgressHandler() {
            public void progress(String key, double percent) {
                LogUtils.log("上传图片比例:" + percent);
                // Every progress report from the SDK is logged and forwarded to the caller.
                callback.onProgress(percent);
            }
        }, null));
    }

    /*
     * 获取用户信息
     */
    public void getUserInfo(ApiCallback callback) {
        ApiClient client = new ApiClient(callback);
        try {
            client.getWithParams(4,
                    UrlConstants.PUBLIC_GET_USERINFO, UserInfoEntity.class, null);
        } catch (Exception e) {
        }
    }

    /*
     * 更新用户信息
     */
    public void updateUserInfo(ApiCallback callback, String nickName, String headImgUrl,
                               String cardUrl) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            // Null arguments are left out so that only the supplied fields are sent; an empty
            // string is still sent as a value.
            if (nickName != null)
                jsonObject.put("nick_name", nickName);
            if (headImgUrl != null)
                jsonObject.put("avatar_address", headImgUrl);
            if (cardUrl != null)
                jsonObject.put("rq_card_address", cardUrl);
            client.put(3,
                    UrlConstants.PUBLIC_UPDATE_USERINFO, BaseOldEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    /*
    * 获取我的课程
    * */
    public void getMyCourses(ApiCallback callback, String lastCourseId, int pageCount) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("last_course_id", lastCourseId);
            // Only the first page, lastCourseId "0", enables the cache. A null lastCourseId is
            // dropped from the body by JSONObject.put.
            if ("0".equals(lastCourseId)) {
                client.setCacheEnabled(true);
            }
            jsonObject.put("page_count", pageCount);
            client.getWithParams(5, UrlConstants.PUBLIC_MY_COURSE, CourseEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }


    /**
     * 资金流水
     */
    public void getCostHistory(ApiCallback callback, long position, int pageCount) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            jsonObject.put("page_count", pageCount);
            client.getWithParams(6,
                    UrlConstants.PUBLIC_MY_COSTHISTORY, CostHistoryEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    /*
     * 登陆
     */
    public void login(ApiCallback callback, String loginId, String openId, String certification, String refreshToken, String nickName, String headImgUrl, String gender) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("login_id", loginId);
            jsonObject.put("openid", openId);
            jsonObject.put("certification", certification);
            jsonObject.put("refresh_token", refreshToken);
            jsonObject.put("nick_name", nickName);
            jsonObject.put("avatar_address", headImgUrl);
            jsonObject.put("gender", gender);
            // The device id is read at call time, and login_type is fixed at 0, so callers cannot
            // choose another login type.
            jsonObject.put("device_id", DeviceUtils.getDeviceId());
            jsonObject.put("login_type", 0);
            client.post(8, UrlConstants.PUBLIC_LOGIN, LoginEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    /*
     * 发送验证码
     */
    public void sendVerificationCode(ApiCallback callback, String phone) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            // type is fixed at "1"; callers supply only the phone number.
            jsonObject.put("type", "1");
            client.getWithParams(9, UrlConstants.PUBLIC_SEND_VERIFICATION_CODE, BaseOldEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    /*
     * 绑定手机号
     */
    public void bindPhone(ApiCallback callback, String phone, String verificationCode) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("verification_code", verificationCode);
            client.post(10, UrlConstants.PUBLIC_BIND_PHONE, BaseOldEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    /*
     * 获取新版本信息
     */
    public void getAppVersion(ApiCallback callback) {
        ApiClient client = new ApiClient(callback);
        // Called outside any try block and with no parameters.
        client.getWithParams(12, UrlConstants.PUBLIC_GET_VERSION, MapEntity.class, null);
    }

    /*
     * 手机号登录
     */
    public void getPhoneLogin(ApiCallback callback, String phone) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            client.getWithParams(14, UrlConstants.PUBLIC_GET_PHONE_LOGIN, LoginEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }
}

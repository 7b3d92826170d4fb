/*
 * Settings screen: shows the cache size, the bound phone number and the app version, and handles
 * clearing the cache, checking for updates, opening the about page and logging out, all through
 * one onClick. A version check shows a progress dialog and sends a single request guarded by
 * versionChecking. onSuccess compares the returned version with the installed one via
 * compareVersions before opening the upgrade dialog. For a forced upgrade the response is kept in
 * versionEntity, and onResume reopens the dialog from it. The upgrade dialog either installs an
 * APK that is already on disk or starts a download with its own progress dialog.
 */
package com.dralevo.fenxiao.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.dialog.DialogCallback;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.dialog.HorizontalProgressDialog;
import com.dralevo.core.dialog.VersionProgressDialog;
import com.dralevo.core.dialog.VersionUpgradeDialog;
import com.dralevo.core.util.AppFileHelper;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.FileUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.io.File;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    Button logoutButton;
    TextView versionText;
    TextView mobileText;
    RelativeLayout clearCacheLayout;
    TextView cacheSizeText;
    RelativeLayout aboutLayout;
    RelativeLayout versionCheckLayout;
    /**
     * Combined byte size of the app cache directory and the system cache directory. It is measured
     * in initData and set to 0 after clearing; at 0, a click only shows a toast.
     */
    long cacheSize;
    VersionUpgradeDialog upgradeDialog;
    /**
     * True from sending the version request until its success or failure callback, so repeated
     * clicks do not send another request.
     */
    boolean versionChecking;
    /**
     * This activity, used as the context by inner listeners and toasts.
     */
    SettingActivity activity;
    HorizontalProgressDialog versionProgressDialog;
    /**
     * Non-null only after a forced upgrade was found. Nothing here clears it, so onResume keeps
     * reopening the upgrade dialog.
     */
    MapEntity versionEntity;

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViews() {
        titleBar = findView(R.id.titlebar);
        clearCacheLayout = findView(R.id.rl_clear_cache);
        cacheSizeText = (TextView) clearCacheLayout.findViewById(R.id.tv_cache);
        mobileText = findView(R.id.tv_mobile);
        logoutButton = findView(R.id.btn_logout);
        aboutLayout = findView(R.id.rl_about);
        versionCheckLayout = findView(R.id.rl_version_check);
        versionText = findView(R.id.tv_version);
    }

    @Override
    protected void initData() {
        activity = this;
        cacheSize = FileUtils.getSize(AppFileHelper.getAppCacheDir()) + FileUtils.getSize(getCacheDir());
        String formatSize = FileUtils.formatSize(cacheSize);
        cacheSizeText.setText(formatSize);
        // Without a mobile number, its row and the line1 divider are hidden instead of showing an
        // empty value.
        if (StringUtils.isEmpty(SPEngine.getSPEngine().getUserInfo().getMobile())) {
            findViewById(R.id.rl_mobile).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
        } else {
            mobileText.setText(SPEngine.getSPEngine().getUserInfo().getMobile());
        }
        String version = AppUtils.getVersionName(MyApplication.getInstance());
        versionText.setText(String.format("当前版本：V %s",version));
    }

    @Override
    protected void initListeners() {
        clearCacheLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        versionCheckLayout.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_clear_cache:
                if (cacheSize > 0) {
                    DialogManager.getInstance().showConfirm(this, null, "是否要清理缓存", new DialogCallback() {
                        @Override
                        public void onChoice(int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                showProgressDialog("正在清理..");
                                // Deletion runs on a worker thread; the UI update is posted back
                                // to the main looper, because views may only be touched there.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        FileUtils.deleteFile(AppFileHelper.getAppCacheDir());
                                        FileUtils.deleteFile(getCacheDir());
                                        // Written from the worker thread; the next click reads it
                                        // to decide whether to offer clearing again.
                                        cacheSize = 0;
                                        // The 1.5 s delay keeps the progress dialog up for a
                                        // moment before the label resets to the formatted size of
                                        // zero.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                onSuccess();
                                                cacheSizeText.setText(FileUtils.formatSize(0L));
                                            }
                                        }, 1500);
                                    }
                                }.start();
                            }
                        }
                    });
                } else {
                    ToastUtils.showShort(this, "缓存清理完毕");
                }
                break;
            case R.id.rl_version_check:
                if (NetworkUtil.isNetworkAvailable()) {
                    // While an APK download runs, no check is made and only a toast is shown.
                    if (AppFileHelper.apkDownloading) {
                        ToastUtils.showShort(activity, "正在下载新版本...");
                    } else {
                        // The dialog is shown before the guard, so a repeat click during a check
                        // sends no new request; showVersionProgress creates at most one dialog.
                        showVersionProgress();
                        if (!versionChecking) {
                            versionChecking = true;
                            ApiProvider.getUserApi().getAppVersion(this);
                        }
                    }
                } else {
                    ToastUtils.showNetworkError();
                }
                break;
            case R.id.rl_about:
                Intent intent = new Intent();
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                DialogManager.getInstance().showConfirm(this, null, "确认退出当前账号吗?", new DialogCallback() {
                    @Override
                    public void onChoice(int which) {
                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            MyApplication.getInstance().logout(0);
                        }
                    }
                });
                break;
        }
    }


    private void showVersionProgress() {
        // A dialog already on screen is reused rather than stacked. dismissVersionProgress nulls
        // the field, so the next check makes a new one.
        if (versionProgressDialog == null) {
            versionProgressDialog = new HorizontalProgressDialog(this, "版本木检测中...");
            versionProgressDialog.show();
        }
    }

    private void dismissVersionProgress() {
        if (versionProgressDialog != null) {
            versionProgressDialog.dismiss();
            versionProgressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reopens the forced upgrade dialog each time the user comes back to this screen.
        if (versionEntity != null) {
            showUpgradeDialog(versionEntity);
        }
    }

    @Override
    public void onSuccess(int what, String sign, Object result) {
        super.onSuccess(what, sign, result);
        dismissVersionProgress();
        versionChecking = false;

        // The cast assumes the version check is the only request this activity makes.
        if (result != null) {
            MapEntity entity = (MapEntity) result;
            if (!entity.isSuccess()) {
                ToastUtils.showLong(activity, entity.msg);
            } else {
                Map<String, String> map = entity.res_data;
                if (map != null) {
                    String version = map.get("version_no");  //最新版本号
                    String url = map.get("version_url"); //apk下载地址
                    String force = map.get("is_force"); //是否强制升级 1:是
                    // A response missing either the version or the URL is treated as already up to
                    // date.
                    if (StringUtils.isEmpty(version) || StringUtils.isEmpty(url)) {
                        ToastUtils.showLong(activity, "已是最新版本");
                    } else {
                        String currentVersion = AppUtils.getVersionName(MyApplication.getInstance());
                        // Dot-separated parts compared numerically, one by one: "1.10" >
                        // "1.9".
                        if (compareVersions(version, currentVersion) > 0) { //最新版本大于当前版本号
                            // Only forced upgrades are remembered; an optional upgrade is offered
                            // once per check.
                            if ("1".equals(force)) {
                                versionEntity = entity;
                            }
                            showUpgradeDialog(entity);
                        } else {
                            ToastUtils.showLong(activity, "已是最新版本");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a negative number, zero or a positive number. Missing parts count as "0", so "2.0"
     * equals "2" and "2.0.1" ranks above "2.0". A part that is not a plain integer falls back to
     * case-insensitive text order, so "0-beta" compared with "0" comes out greater.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                c = sa.compareToIgnoreCase(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private void showUpgradeDialog(MapEntity entity) {
        // Skips when an upgrade dialog is already showing, since both onResume and onSuccess can
        // call this.
        if (upgradeDialog == null || !upgradeDialog.isShowing()) {
            Map<String, String> map = entity.res_data;
            final String version = map.get("version_no");  //最新版本号
            final String url = map.get("version_url"); //apk下载地址
            String updateDesc = map.get("update_desc");  //更新说明
            String force = map.get("is_force"); //是否强制升级 1:是


            upgradeDialog = new VersionUpgradeDialog(activity,
                    "1".equals(force), version, updateDesc);

            upgradeDialog.setRightButton("立即更新", new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // getApkFile maps the URL to a local file. If that file exists it is installed
                    // directly; otherwise a download starts, with a progress dialog for the same
                    // URL.
                    File apkFile = AppFileHelper.getApkFile(url);
                    if (apkFile.exists()) {  //本地存在，直接更新
                        LogUtils.log("本地存在，直接更新");
                        AppUtils.installApk(SettingActivity.this.activity, apkFile.getAbsolutePath());
                    } else {
                        new VersionProgressDialog(SettingActivity.this.activity, url).show();
                        AppFileHelper.downloadApk(url);
                    }
                }
            });

            // A forced upgrade cannot be dismissed by back or by an outside tap. An optional one
            // can be closed with back, but not by an outside tap.
            if ("1".equals(force)) {
                upgradeDialog.setCanceledOnTouchOutside(false);
                upgradeDialog.setCancelable(false);
            } else {
                upgradeDialog.setCanceledOnTouchOutside(false);
            }
            upgradeDialog.show();
        }
    }


    @Override
    public void onFailure(int what, String sign) {
        super.onFailure(what, sign);
        // Clears the progress dialog and the guard so the user can try again.
        dismissVersionProgress();
        versionChecking = false;
        ToastUtils.showShort(this, "网络错误");
    }
}

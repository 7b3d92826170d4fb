/*
 * Download progress dialog driven by EventBus. It registers in onCreate and receives EventEntity
 * posts on the main thread, which move its bar and percent label. At 100 it dismisses and installs
 * the APK found from the constructor's path string, and a negative value dismisses it with a
 * failure toast. It cannot be cancelled with the back key, and it unregisters on dismiss or on
 * detach from the window.
 */
package com.dralevo.core.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.dralevo.core.bootstrapbar.BootstrapProgressBar;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.AppFileHelper;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.R;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VersionProgressDialog extends BaseDialog {

    BootstrapProgressBar progressBar;
    TextView percentText;
    String filePath;

    public VersionProgressDialog(Context context, String url) {
        super(context, R.style.translucentDialog);
        filePath = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.dialog_version_progress);
        progressBar = (BootstrapProgressBar) findViewById(R.id.bootstrap_bar);
        progressBar.setRounded(true);
        progressBar.setProgress(0);
        percentText = ((TextView) findViewById(R.id.tv_progress));
        percentText.setText("0%");
        setCancelable(false);

        setOnDismissListener(new OnDismissListener() {
            /**
             * 他强制解除注册
             */
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(VersionProgressDialog.this);
            }
        });
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Checked because the dismiss listener may already have unregistered it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity e) {
        // Other event keys are ignored.
        if ("version_progress".equals(e.key)) {
            // The value must be an Integer; anything else fails at this cast.
            int progress = (Integer) e.value;
            if (progress >= 0) {
                progressBar.setProgress(progress);
                percentText.setText(progress + "%");
                // For example, a value of 42 shows 42% and waits, while 100 also dismisses the
                // dialog and starts installation.
                if (progress == 100) {
                    dismiss();
                    File apkFile = AppFileHelper.getApkFile(filePath);
                    AppUtils.installApk(getContext(), apkFile.getAbsolutePath());
                }
            } else {
                dismiss();
                ToastUtils.showShort(getContext(), "下载失败");
            }
        }
    }
}

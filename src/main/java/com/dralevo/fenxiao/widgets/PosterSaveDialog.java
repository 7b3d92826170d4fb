/*
 * Full-screen dialog that builds a poster from a remote image plus a QR code of the poster's share
 * URL. It then either saves the poster to the gallery (isSave) or shows it in a zoomable view.
 * onCreate starts an RxJava chain made of this package's step classes: PosterLoader fetches the
 * image, BitmapNonNullFilter drops a null result, PosterSizeMapper sizes contentLayout, and
 * PosterSaveMapper saves or captures it, with BitmapConsumer and ErrorConsumer as subscribers. The
 * steps read this dialog's package-private views and flags, so those views must be bound before
 * the chain starts.
 */
package com.dralevo.fenxiao.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.dialog.BaseDialog;
import com.dralevo.core.dialog.DialogManager;
import com.dralevo.core.util.QrCodeUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.PhotoView;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.PosterEntity;

import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PosterSaveDialog extends BaseDialog implements View.OnClickListener {
    PosterEntity.PosterBean poster;
    /**
     * When true the dialog cannot be cancelled and closes after saving. When false the finished
     * poster is shown for viewing.
     */
    boolean isSave;

    public PosterSaveDialog(Context context, PosterEntity.PosterBean posterBean, boolean isSave) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.poster = posterBean;
        this.isSave = isSave;
    }

    ImageView posterImage;
    ImageView qrCodeImage;
    RelativeLayout contentLayout;
    RelativeLayout rootLayout;
    Dialog loadingDialog;
    PhotoView photoView;
    View centerLayout;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_poster);
        handler = new Handler();
        centerLayout = findViewById(R.id.center_layout_poster);
        posterImage = (ImageView) findViewById(R.id.iv_poster);
        qrCodeImage = (ImageView) findViewById(R.id.iv_qrcode);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        photoView.enable();
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setOnClickListener(this);

        // Both branches hide centerLayout. Save mode also ignores the back key and outside taps,
        // so the user cannot close the dialog through them while it saves.
        if (isSave) {
            centerLayout.setVisibility(View.INVISIBLE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            centerLayout.setVisibility(View.INVISIBLE);
        }
        // Shown before any work starts. BitmapNonNullFilter, showPoster and showSaveError each
        // dismiss it.
        loadingDialog = DialogManager.getInstance().showProgress(getContext(), "请稍后...");
        if (isSave) {
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            try {
                // An encoding failure reports a save error and closes the dialog without saving.
                Bitmap bitmap = QrCodeUtils.encodeQrCode(poster.share_url, BarcodeFormat.QR_CODE, 210);
                qrCodeImage.setImageBitmap(bitmap);
            } catch (Exception e) {
                showSaveError(this, e);
                // Dismissal is posted to the handler, so it runs after onCreate returns. The
                // return skips the poster chain entirely.
                handler.post(this::dismiss);
                return;
            }
        } else {
            // View mode draws the QR code 100 ms later on the main thread. There an encoding
            // failure is swallowed and the QR image stays empty.
            handler.postDelayed(QrCodeRunnable.create(this), 100);
        }
        // Load and save run on the io scheduler; sizing and display run on the
        // main thread. The 100 ms delay gives the resized layout time to lay out before it is
        // captured or saved.
        io.reactivex.Observable.just(poster.poster_address)
                .map(PosterLoader.create(this))
                .filter(BitmapNonNullFilter.create(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(PosterSizeMapper.create(this))
                .observeOn(Schedulers.io())
                .delay(100, TimeUnit.MILLISECONDS)
                .map(PosterSaveMapper.create(this))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BitmapConsumer.create(this), ErrorConsumer.create(this));
    }

    // In save mode the poster was saved, so the dialog closes; otherwise it is shown full screen.
    static void showPoster(PosterSaveDialog dialog, Bitmap bitmap) {
        dialog.loadingDialog.dismiss();
        // The isShowing check skips drawing when the dialog was already closed during loading, for
        // example by a tap on photoView.
        if (bitmap == null || dialog.isSave) {
            dialog.dismiss();
        } else if (dialog.isShowing()) {
            dialog.photoView.setImageBitmap(bitmap);
            dialog.rootLayout.setBackgroundColor(0xFF000000);
        }
    }

    static void showSaveError(PosterSaveDialog dialog, Throwable e) {
        e.printStackTrace();
        dialog.loadingDialog.dismiss();
        ToastUtils.showShort(MyApplication.getInstance(), "保存失败");
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // A tap on photoView dismisses the dialog directly. setCancelable(false) does not block
        // this path, because it covers only the back key and outside taps.
        dismiss();
    }
}

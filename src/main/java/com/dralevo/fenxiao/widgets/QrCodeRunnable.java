/*
 * Task that PosterSaveDialog posts in view mode. It encodes the poster's share URL as a QR code
 * with size argument 210 and shows it in qrCodeImage. Any encoding exception is swallowed, which
 * leaves the image unset.
 */
package com.dralevo.fenxiao.widgets;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.dralevo.core.util.QrCodeUtils;

final class QrCodeRunnable implements Runnable {
    private final PosterSaveDialog dialog;

    private QrCodeRunnable(PosterSaveDialog dialog) {
        this.dialog = dialog;
    }

    public static Runnable create(PosterSaveDialog dialog) {
        return new QrCodeRunnable(dialog);
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap = QrCodeUtils.encodeQrCode(dialog.poster.share_url, BarcodeFormat.QR_CODE, 210);
            dialog.qrCodeImage.setImageBitmap(bitmap);
        } catch (Exception e) {
        }
    }
}

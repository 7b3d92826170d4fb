/*
 * Turns a downloaded image file into a share thumbnail no larger than 120x120 pixels. It is the
 * second map step of the share chain in ShareHelper, after FileLoadFunction. A missing file or a
 * failed decode falls back to the launcher icon, so the size check below still has a bitmap to
 * work on.
 */
package com.dralevo.fenxiao.helper2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dralevo.core.util.BitmapUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.R;

import java.io.File;

import io.reactivex.functions.Function;

final class BitmapScaleFunction implements Function<File, Bitmap> {
    private final Context context;

    private BitmapScaleFunction(Context context) {
        this.context = context;
    }

    public static Function<File, Bitmap> create(Context context) {
        return new BitmapScaleFunction(context);
    }

    @Override
    public Bitmap apply(File file) {
        Bitmap bitmap = null;
        if (file == null || !file.exists()) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        } else {
            // The decoded bitmap can still be bigger than 120 on a side, as can the launcher icon,
            // so the check below runs on both paths.
            bitmap = BitmapUtils.decodeSampledBitmap(file, 120, 120);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            }
        }

        // 缩略图超过120x120时缩放
        if (bitmap.getWidth() <= 120 && bitmap.getHeight() <= 120) {
            LogUtils.log("不需要缩放");
        } else {
            LogUtils.log("需要缩放");
            // Scales to exactly 120x120 without keeping the aspect ratio, e.g. 240x160 becomes
            // 120x120. The source is recycled only after the scaled copy exists, and the copy is
            // returned.
            Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
            bitmap.recycle();
            bitmap = newBitmap;
        }
        return bitmap;
    }
}

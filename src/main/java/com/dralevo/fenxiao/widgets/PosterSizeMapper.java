/*
 * Main-thread step of PosterSaveDialog's chain. It sets contentLayout's layout params to the
 * bitmap's pixel size and shows the bitmap in posterImage, then passes the same bitmap on
 * unchanged.
 */
package com.dralevo.fenxiao.widgets;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import io.reactivex.functions.Function;

final class PosterSizeMapper implements Function<Bitmap, Bitmap> {

    private final PosterSaveDialog dialog;

    private PosterSizeMapper(PosterSaveDialog dialog) {
        this.dialog = dialog;
    }

    public static Function<Bitmap, Bitmap> create(PosterSaveDialog dialog) {
        return new PosterSizeMapper(dialog);
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        // The existing params object is changed in place. For example, a 750×1334 bitmap makes
        // contentLayout 750 by 1334 pixels.
        ViewGroup.LayoutParams params = dialog.contentLayout.getLayoutParams();
        params.width = bitmap.getWidth();
        params.height = bitmap.getHeight();
        dialog.posterImage.setImageBitmap(bitmap);
        return bitmap;
    }
}

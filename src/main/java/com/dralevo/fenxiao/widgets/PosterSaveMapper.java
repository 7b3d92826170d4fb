package com.dralevo.fenxiao.widgets;

import android.graphics.Bitmap;

import com.dralevo.core.util.AppFileHelper;

import io.reactivex.functions.Function;

/**
 * Save mode writes contentLayout to the gallery and passes the poster on (an RxJava 2 map may not
 * return null); showPoster then closes the dialog. Otherwise it returns a capture of contentLayout
 * for full-screen display.
 */
final class PosterSaveMapper implements Function<Bitmap, Bitmap> {

    private final PosterSaveDialog dialog;

    private PosterSaveMapper(PosterSaveDialog dialog) {
        this.dialog = dialog;
    }

    public static Function<Bitmap, Bitmap> create(PosterSaveDialog dialog) {
        return new PosterSaveMapper(dialog);
    }

    @Override
    public Bitmap apply(Bitmap bitmap) throws Exception {
        if (dialog.isSave) {
            AppFileHelper.saveViewToGallery(dialog.contentLayout);
            return bitmap;
        }
        return AppFileHelper.captureView(dialog.contentLayout);
    }
}

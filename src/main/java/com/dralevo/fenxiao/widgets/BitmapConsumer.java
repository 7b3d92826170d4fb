/*
 * Adapts an RxJava Consumer so that each emitted Bitmap is handed to PosterSaveDialog.showPoster
 * together with the dialog captured at creation.
 */
package com.dralevo.fenxiao.widgets;

import android.graphics.Bitmap;

import io.reactivex.functions.Consumer;

final class BitmapConsumer implements Consumer {
    private final PosterSaveDialog target;

    private BitmapConsumer(PosterSaveDialog target) {
        this.target = target;
    }

    public static Consumer create(PosterSaveDialog target) {
        return new BitmapConsumer(target);
    }

    @Override
    public void accept(Object p1) {
        PosterSaveDialog.showPoster(this.target, (Bitmap) p1);
    }
}

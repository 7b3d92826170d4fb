/*
 * First step of PosterSaveDialog's chain. It turns the poster address into a Bitmap by blocking on
 * an image request made through ImageLoader's request manager, using the application context.
 */
package com.dralevo.fenxiao.widgets;

import android.graphics.Bitmap;

import com.dralevo.core.util.ImageLoader;

import java.util.concurrent.ExecutionException;

import io.reactivex.functions.Function;

final class PosterLoader implements Function<String, Bitmap> {

    private final PosterSaveDialog dialog;

    private PosterLoader(PosterSaveDialog dialog) {
        this.dialog = dialog;
    }

    public static Function<String, Bitmap> create(PosterSaveDialog dialog) {
        return new PosterLoader(dialog);
    }

    /**
     * This blocks the calling thread, so it has to run off the main thread; the chain subscribes
     * it on Schedulers.io(). An interruption or a failed load is thrown as a declared exception,
     * which RxJava sends to the subscriber's error callback.
     */
    @Override
    public Bitmap apply(String poster_address) throws InterruptedException, ExecutionException {
        // Loads the bitmap synchronously at its original size
        return (Bitmap) ImageLoader.getRequestManager(dialog.getContext().getApplicationContext()).load(poster_address).asBitmap()
                .into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
    }
}

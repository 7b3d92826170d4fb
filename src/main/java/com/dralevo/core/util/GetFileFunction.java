/*
 * Maps an image URL to a downloaded local File through ImageLoader's request manager, blocking on
 * get() until the download ends, which is why saveRemoteImage runs it on an io thread.
 */
package com.dralevo.core.util;

import android.content.Context;

import java.io.File;
import java.util.concurrent.ExecutionException;

import io.reactivex.functions.Function;

class GetFileFunction implements Function<String, File> {

    private final Context context;

    private GetFileFunction(Context context) {
        this.context = context;
    }

    public static Function<String, File> create(Context context) {
        return new GetFileFunction(context);
    }

    @Override
    public File apply(String imageUrl) throws ExecutionException, InterruptedException {
        return ImageLoader.getRequestManager(context).load(imageUrl).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
    }
}

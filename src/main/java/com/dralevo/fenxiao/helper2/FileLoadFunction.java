package com.dralevo.fenxiao.helper2;

import android.content.Context;
import android.text.TextUtils;

import com.dralevo.core.util.ImageLoader;

import java.io.File;

import io.reactivex.functions.Function;

/**
 * Turns an image url into a downloaded file for the share thumbnail.
 */
final class FileLoadFunction implements Function<String, File> {
    private final Context context;

    private FileLoadFunction(Context context) {
        this.context = context;
    }

    public static Function<String, File> create(Context context) {
        return new FileLoadFunction(context);
    }

    @Override
    public File apply(String url) throws Exception {
        // RxJava 2 takes no null item: with no url a missing file goes on, and BitmapScaleFunction
        // falls back to the launcher icon.
        File file = new File("");
        if (!TextUtils.isEmpty(url)) {
            file = ImageLoader.getRequestManager(context)
                    .load(url)
                    .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .get();
        }
        return file;
    }

}

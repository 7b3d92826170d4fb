/*
 * Final RxJava consumer for a saved image: it broadcasts a media-scan request for the file so
 * galleries pick it up, then shows the success toast; saveRemoteImage calls it on the main thread.
 */
package com.dralevo.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import io.reactivex.functions.Consumer;

class ScanFileConsumer implements Consumer<File> {

    private final Context context;

    private ScanFileConsumer(Context context) {
        this.context = context;
    }

    public static Consumer<File> create(Context context) {
        return new ScanFileConsumer(context);
    }

    @Override
    public void accept(File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        ToastUtils.showIconToast("保存成功");
    }
}

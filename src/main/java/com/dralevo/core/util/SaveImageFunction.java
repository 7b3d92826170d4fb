/*
 * Copies a downloaded image file into a target folder under a timestamped name, adds the copy to
 * MediaStore, and returns the new file for the next step of the chain.
 */
package com.dralevo.core.util;

import android.content.Context;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

import io.reactivex.functions.Function;

class SaveImageFunction implements Function<File, File> {
    private final String url;
    private final File targetDir;
    private final Context context;

    private SaveImageFunction(String url, File targetDir, Context context) {
        this.url = url;
        this.targetDir = targetDir;
        this.context = context;
    }

    public static Function<File, File> create(String url, File targetDir, Context context) {
        return new SaveImageFunction(url, targetDir, context);
    }

    @Override
    public File apply(File file) throws FileNotFoundException {
        // Whatever FileUtils.getFileName returns for the URL becomes the text after the dot; an
        // empty result gives jpg.
        String fileName = FileUtils.getFileName(url);
        if (StringUtils.isEmpty(fileName)) {
            fileName = "jpg";
        }
        String bitName = "zxexport" + System.currentTimeMillis();
        File saveFile = new File(targetDir.getAbsolutePath() + "/" + bitName + "." + fileName);
        FileUtils.copyFile(file, saveFile);
        // insertImage can throw FileNotFoundException, declared by apply, so RxJava delivers it to
        // the subscriber's error handler.
        MediaStore.Images.Media.insertImage(context.getContentResolver(), saveFile.getAbsolutePath(), bitName, null);
        return saveFile;
    }
}

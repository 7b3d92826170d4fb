/*
 * An RxJava Consumer that ignores the file and dismisses the dialog it was built with;
 * saveRemoteImage uses it to close its progress dialog.
 */
package com.dralevo.core.util;

import android.app.Dialog;

import java.io.File;

import io.reactivex.functions.Consumer;

class DismissDialogConsumer implements Consumer<File> {

    private final Dialog dialog;

    private DismissDialogConsumer(Dialog dialog) {
        this.dialog = dialog;
    }

    public static Consumer<File> create(Dialog dialog) {
        return new DismissDialogConsumer(dialog);
    }

    @Override
    public void accept(File file) {
        dialog.dismiss();
    }
}

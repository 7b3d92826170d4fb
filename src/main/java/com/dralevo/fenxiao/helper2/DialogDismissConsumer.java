/*
 * RxJava consumer that dismisses one fixed dialog whenever an item arrives and ignores the item;
 * ShareHelper uses it in doOnNext to close its progress dialog.
 */
package com.dralevo.fenxiao.helper2;

import android.app.Dialog;

import io.reactivex.functions.Consumer;

final class DialogDismissConsumer implements Consumer<Object> {

    private final Dialog dialog;

    private DialogDismissConsumer(Dialog dialog) {
        this.dialog = dialog;
    }

    public static Consumer<Object> create(Dialog dialog) {
        return new DialogDismissConsumer(dialog);
    }

    @Override
    public void accept(Object o) {
        dialog.dismiss();
    }
}

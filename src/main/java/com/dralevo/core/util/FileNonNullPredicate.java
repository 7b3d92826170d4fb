/*
 * An RxJava filter that lets non-null files through and, for a null one, shows a save-failed toast
 * with the stored context and drops the item.
 */
package com.dralevo.core.util;

import android.content.Context;

import java.io.File;

import io.reactivex.functions.Predicate;

class FileNonNullPredicate implements Predicate<File> {
    private final Context context;

    private FileNonNullPredicate(Context context) {
        this.context = context;
    }

    public static Predicate<File> create(Context context) {
        return new FileNonNullPredicate(context);
    }

    @Override
    public boolean test(File file) {
        if (file != null) {
            return true;
        }
        ToastUtils.showShort(context, "保存失败");
        return false;
    }
}

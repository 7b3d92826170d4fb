/*
 * Gate in PosterSaveDialog's poster loading chain that passes a loaded bitmap on only when it is
 * non-null.
 */
package com.dralevo.fenxiao.widgets;

import android.graphics.Bitmap;

import com.dralevo.core.util.ToastUtils;

import io.reactivex.functions.Predicate;

final class BitmapNonNullFilter implements Predicate<Bitmap> {

    private final PosterSaveDialog dialog;

    private BitmapNonNullFilter(PosterSaveDialog dialog) {
        this.dialog = dialog;
    }

    public static Predicate<Bitmap> create(PosterSaveDialog dialog) {
        return new BitmapNonNullFilter(dialog);
    }

    @Override
    public boolean test(Bitmap bitmap) {
        // A null bitmap ends the chain here. The toast says save failed or open failed depending
        // on isSave, both dialogs are closed, and returning false drops the item so later steps
        // never see null.
        if (bitmap == null) {
            ToastUtils.showShort(dialog.getContext(), dialog.isSave ? "保存失败" : "打开失败");
            dialog.loadingDialog.dismiss();
            dialog.dismiss();
            return false;
        }
        return true;
    }
}

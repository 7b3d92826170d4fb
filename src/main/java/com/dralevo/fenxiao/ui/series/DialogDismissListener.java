/*
 * Created through create with one fragment. The dismiss callback ignores which dialog closed and
 * only nulls the fragment's payDialog field, so the fragment stops holding the closed dialog.
 */
package com.dralevo.fenxiao.ui.series;

import android.content.DialogInterface;

/**
 * Clears the fragment's pay dialog once it is dismissed.
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {
    private final PublicSeriesDetailFragment fragment;

    private DialogDismissListener(PublicSeriesDetailFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnDismissListener create(PublicSeriesDetailFragment fragment) {
        return new DialogDismissListener(fragment);
    }

    @Override
    public void onDismiss(DialogInterface di) {
        fragment.payDialog = null;
    }
}

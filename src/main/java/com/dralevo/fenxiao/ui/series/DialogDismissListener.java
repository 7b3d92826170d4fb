package com.dralevo.fenxiao.ui.series;

import android.content.DialogInterface;

/**
 * Forwards the dismissal, with the dismissed dialog, to the fragment's lambda$showShareDialog$7.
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
        PublicSeriesDetailFragment.lambda$showShareDialog$7(fragment, di);
    }
}

/*
 * Forwards text committed in the video activity's comment dialog to that activity's comment
 * presenter, which posts it and, on success, shows it first in the comment list.
 */
package com.dralevo.fenxiao.ui.vod;

import com.dralevo.fenxiao.widgets.dialog.CommentDialog;

final class VodVideoActivityListener implements CommentDialog.OnCommitListener {
    private final VodVideoActivity activity;

    private VodVideoActivityListener(VodVideoActivity activity) {
        this.activity = activity;
    }

    public static CommentDialog.OnCommitListener create(VodVideoActivity activity) {
        return new VodVideoActivityListener(activity);
    }

    @Override
    public void onCommit(String comment) {
        activity.presenter.postComment(comment);
    }
}

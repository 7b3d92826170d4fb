/*
 * Forwards text committed in the audio activity's comment dialog to that activity's comment
 * presenter, which posts it and, on success, puts it at the top of the comment list.
 */
package com.dralevo.fenxiao.ui.vod;

import com.dralevo.fenxiao.widgets.dialog.CommentDialog;

final class VodAudioActivityListener implements CommentDialog.OnCommitListener {
    private final VodAudioActivity activity;

    private VodAudioActivityListener(VodAudioActivity activity) {
        this.activity = activity;
    }

    public static CommentDialog.OnCommitListener create(VodAudioActivity activity) {
        return new VodAudioActivityListener(activity);
    }

    @Override
    public void onCommit(String comment) {
        activity.presenter.postComment(comment);
    }
}

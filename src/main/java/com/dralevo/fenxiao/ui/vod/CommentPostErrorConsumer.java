/*
 * Handles a failed comment post by showing a network-error message on the presenter's view, if one
 * is attached; the comment list is left unchanged.
 */
package com.dralevo.fenxiao.ui.vod;

import io.reactivex.functions.Consumer;

final class CommentPostErrorConsumer implements Consumer {
    private final VodCommentPresenterImpl presenter;

    private CommentPostErrorConsumer(VodCommentPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Consumer create(VodCommentPresenterImpl presenter) {
        return new CommentPostErrorConsumer(presenter);
    }

    @Override
    public void accept(Object o) {
        if (presenter.view != null) {
            presenter.view.onFailure("当前网络不好，请重新加载");
        }
    }
}

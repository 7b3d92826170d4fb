/*
 * Handles a failed comment-list request by showing a network-error message on the view and, for a
 * follow-up page, ending the load-more indicator; nothing happens if the presenter has no view.
 */
package com.dralevo.fenxiao.ui.vod;

import io.reactivex.functions.Consumer;

final class CommentLoadErrorConsumer implements Consumer {
    private final VodCommentPresenterImpl presenter;
    private final boolean loadMore;

    private CommentLoadErrorConsumer(VodCommentPresenterImpl presenter, boolean loadMore) {
        this.presenter = presenter;
        this.loadMore = loadMore;
    }

    public static Consumer create(VodCommentPresenterImpl presenter, boolean loadMore) {
        return new CommentLoadErrorConsumer(presenter, loadMore);
    }

    @Override
    public void accept(Object o) {
        if (presenter.view != null) {
            presenter.view.onFailure("当前网络不好，请重新加载");
            if (loadMore) {
                presenter.view.finishLoadMore();
            }
        }
    }
}

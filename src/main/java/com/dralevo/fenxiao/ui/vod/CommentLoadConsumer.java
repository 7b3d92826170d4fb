/*
 * Handles one page of comment results for the comment presenter. It ends the view's load-more
 * indicator for follow-up pages and appends any returned comments to the presenter's shared list.
 * It then tells the view whether more pages may exist: an empty page, a page shorter than the 10
 * requested, or a failed response all mark the list as having no more. Every view call is guarded
 * because the presenter's view may be null.
 */
package com.dralevo.fenxiao.ui.vod;

import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CommentEntity;

import io.reactivex.functions.Consumer;

final class CommentLoadConsumer implements Consumer {
    private final VodCommentPresenterImpl presenter;
    private final boolean loadMore;

    private CommentLoadConsumer(VodCommentPresenterImpl presenter, boolean loadMore) {
        this.presenter = presenter;
        this.loadMore = loadMore;
    }

    public static Consumer create(VodCommentPresenterImpl presenter, boolean loadMore) {
        return new CommentLoadConsumer(presenter, loadMore);
    }

    @Override
    public void accept(Object o) {
        BaseEntity entity = (BaseEntity) o;
        // The indicator is ended only for follow-up pages, as flagged by the presenter when it
        // built this consumer.
        if (presenter.view != null && loadMore) {
            presenter.view.finishLoadMore();
        }
        if (entity.isSuccess() && entity.res_data != null
                && ((CommentEntity.CommentResData) entity.res_data).comment_info_list != null) {
            CommentEntity.CommentResData data = (CommentEntity.CommentResData) entity.res_data;
            if (data.comment_info_list.size() == 0) {
                if (presenter.view != null) {
                    presenter.view.showComments();
                    presenter.view.showNoMore();
                }
            } else {
                presenter.comments.addAll(data.comment_info_list);
                // Example: 7 comments arrive, so all 7 are appended, showNoMore fires, and
                // showComments redraws; with exactly 10 the view may still ask for another page.
                if (data.comment_info_list.size() < 10) {
                    if (presenter.view != null) {
                        presenter.view.showNoMore();
                    }
                }
                LogUtils.log("评论列表数据:" + presenter.comments);
                if (presenter.view != null) {
                    presenter.view.showComments();
                }
            }
        } else {
            if (presenter.view != null) {
                presenter.view.onFailure(entity.msg);
                presenter.view.showNoMore();
            }
        }
    }
}

/*
 * Pairs a comment view, which redraws the list, signals that no more pages exist and ends a
 * load-more indicator, with a presenter that loads, posts and exposes one course's comments.
 */
package com.dralevo.fenxiao.ui.vod;

import com.dralevo.fenxiao.engine.entity.CommentBean;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.presenter.RequestCallback;

import java.util.List;

public interface VodCommentContract {

    interface CommentView extends RequestCallback {

        void showComments();

        void showNoMore();

        void finishLoadMore();
    }

    interface CommentPresenter extends BasePresenter {

        void setCourseId(String courseId);

        void postComment(String content);

        void loadComments();

        List<CommentBean> getComments();
    }
}

/*
 * Handles the result of posting a comment. On success it builds a local comment from the stored
 * user's avatar and nickname, the posted text and the current time. It puts that comment at the
 * head of the presenter's list, shows a success message and redraws without refetching. On failure
 * it shows the response message and marks that there are no more comments.
 */
package com.dralevo.fenxiao.ui.vod;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.data.User;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CommentBean;

import io.reactivex.functions.Consumer;

final class CommentPostConsumer implements Consumer {
    private final VodCommentPresenterImpl presenter;
    private final String content;

    private CommentPostConsumer(VodCommentPresenterImpl presenter, String content) {
        this.presenter = presenter;
        this.content = content;
    }

    public static Consumer create(VodCommentPresenterImpl presenter, String content) {
        return new CommentPostConsumer(presenter, content);
    }

    @Override
    public void accept(Object o) {
        BaseEntity result = (BaseEntity) o;
        if (result.isSuccess()) {
            CommentBean bean = new CommentBean();
            bean.user_info = new User();
            SPEngine.UserInfo userInfo = SPEngine.getSPEngine().getUserInfo();
            bean.user_info.avatar_address = userInfo.getAvatar();
            bean.user_info.nick_name = userInfo.getNick_name();
            bean.content = content;
            bean.create_time = System.currentTimeMillis();
            // Both branches leave the new comment at index 0, so it is shown first.
            if (presenter.comments.size() > 0) {
                presenter.comments.add(0, bean);
            } else {
                presenter.comments.add(bean);
            }
            // The success text goes through the view's onFailure message callback; with no view
            // attached it falls back to an application-level toast.
            if (presenter.view != null) {
                presenter.view.onFailure("评论成功");
            } else {
                ToastUtils.showShort(MyApplication.getInstance(), "评论成功");
            }
            if (presenter.view != null) {
                presenter.view.showComments();
            }
        } else {
            if (presenter.view != null) {
                presenter.view.onFailure(result.msg);
                presenter.view.showNoMore();
            }
        }
    }
}

/*
 * Loads and posts comments for one course and keeps them in one list that the result consumers in
 * this package change directly. loadComments reads its cursor from that list and hands the page to
 * CommentLoadConsumer or CommentLoadErrorConsumer. postComment hands its outcome to
 * CommentPostConsumer or CommentPostErrorConsumer. Each request is tracked with addDisposable and
 * observed on the main thread before any view call.
 */
package com.dralevo.fenxiao.ui.vod;

import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.data.source.CourseDataSource;
import com.dralevo.fenxiao.engine.entity.CommentBean;
import com.dralevo.fenxiao.presenter.BasePresenterImpl;
import com.dralevo.fenxiao.subscriber.LoginExpiredPredicate;
import com.dralevo.fenxiao.scheduler.SchedulerProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one course's comments 10 per page. The position of the last loaded comment is the cursor.
 * isSeries is sent with both list and post requests.
 */
class VodCommentPresenterImpl extends BasePresenterImpl implements VodCommentContract.CommentPresenter {

    private CourseDataSource dataSource;
    /**
     * Package-visible so the consumers can reach it; it may be null, and every use here checks it
     * first.
     */
    VodCommentContract.CommentView view;
    private SchedulerProvider scheduler;
    private String courseId;
    List<CommentBean> comments;
    private boolean isSeries;

    VodCommentPresenterImpl(VodCommentContract.CommentView view, SchedulerProvider scheduler, CourseDataSource dataSource,
                            String courseId, boolean isSeries) {
        this.view = view;
        this.scheduler = scheduler;
        this.dataSource = dataSource;
        comments = new ArrayList<>();
        this.isSeries = isSeries;
        this.courseId = courseId;
    }

    @Override
    public void setCourseId(String courseId) {
        // A blank id or the id already in use is ignored; otherwise the old comments are cleared
        // and the view is redrawn empty before the first page, with cursor 0, is requested.
        if (!StringUtils.isEmpty(courseId) && (this.courseId == null || !this.courseId.equals(courseId))) {
            this.courseId = courseId;
            comments.clear();
            if (view != null) {
                view.showComments();
            }
            loadComments();
        }
    }

    @Override
    public void loadComments() {
        // the position of the last loaded comment marks where the next page starts
        long lastId = 0;
        if (comments.size() > 0) {
            lastId = comments.get(comments.size() - 1).position;
        }
        // A cursor of 0 means a first page, so a last comment whose position is 0 is also treated
        // as a first page and the load-more indicator is not ended.
        boolean loadMore = lastId != 0L;
        // Responses rejected by LoginExpiredPredicate never reach either consumer.
        addDisposable(dataSource.getCourseCommentList(courseId, lastId, 10L, isSeries)
                .observeOn(scheduler.mainThread())
                .filter(new LoginExpiredPredicate())
                .subscribe(CommentLoadConsumer.create(this, loadMore),
                        CommentLoadErrorConsumer.create(this, loadMore)));
    }

    @Override
    public void postComment(String comment) {
        addDisposable(dataSource.postCourseComment(courseId, comment, isSeries)
                .observeOn(scheduler.mainThread())
                .filter(new LoginExpiredPredicate())
                .subscribe(CommentPostConsumer.create(this, comment),
                        CommentPostErrorConsumer.create(this)));
    }

    @Override
    public List<CommentBean> getComments() {
        return comments;
    }

}

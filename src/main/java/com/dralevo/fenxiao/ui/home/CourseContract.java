package com.dralevo.fenxiao.ui.home;

import com.dralevo.fenxiao.presenter.BasePresenter;

/**
 * Course list screen (CourseListActivity) and its presenter (CourseListPresenter).
 */
public interface CourseContract {

    interface CourseView {
        /** A refresh returned no courses: show the empty placeholder. */
        void initPresenters();

        /** Nothing loaded and the request failed: show the error placeholder. */
        void showFeedbackDialog();

        /** The last page was reached. */
        void dismissShakeDialog();

        /** A refresh answered: show the list and stop the pull-down animation. */
        void isShakeEnabled();

        void finishLoadMore();

        void notifyDataChanged();

        void onFailure(String msg);
    }

    interface CoursePresenter extends BasePresenter {
    }
}

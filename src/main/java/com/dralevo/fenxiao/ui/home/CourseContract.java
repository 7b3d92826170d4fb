package com.dralevo.fenxiao.ui.home;

import com.dralevo.fenxiao.presenter.BasePresenter;

/**
 * Course list screen (CourseListActivity) and its presenter (CourseListPresenter).
 */
public interface CourseContract {

    interface CourseView {
        /** A refresh returned no courses: show the empty placeholder. */
        void showEmpty();

        /** Nothing loaded and the request failed: show the error placeholder. */
        void showError();

        /** The last page was reached. */
        void showNoMore();

        /** A refresh answered: show the list and stop the pull-down animation. */
        void showSuccess();

        void finishLoadMore();

        void notifyDataChanged();

        void onFailure(String msg);
    }

    interface CoursePresenter extends BasePresenter {
    }
}

/*
 * Callbacks a home-feed presenter uses to drive the screen's state layout, its refresh footer,
 * list redraws and failure messages.
 */
package com.dralevo.fenxiao.ui.home;

public interface HomeMultiContract {

    interface HomeMultiView {
        void showEmpty();

        void showError();

        void showNoMore();

        void showSuccess();

        void finishLoadMore();

        void notifyDataChanged();

        void onFailure(String msg);
    }
}

/*
 * Handles a failed sub-course page request for the popup. It shows a network-error toast and
 * clears the loading flag so a later scroll can retry. allLoaded is not touched, so paging may
 * resume. The state layout shows the list if courses are already loaded; otherwise it shows the
 * error view when offline or the empty view when online.
 */
package com.dralevo.fenxiao.ui.vod;

import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.MyApplication;

import io.reactivex.functions.Consumer;

final class SeriesCourseErrorConsumer implements Consumer {
    private final VodSubCoursePopup popup;

    private SeriesCourseErrorConsumer(VodSubCoursePopup popup) {
        this.popup = popup;
    }

    public static Consumer create(VodSubCoursePopup popup) {
        return new SeriesCourseErrorConsumer(popup);
    }

    @Override
    public void accept(Object o) {
        ToastUtils.showShort(MyApplication.getInstance(), "当前网络不好，请重新加载");
        popup.loading = false;
        if (popup.courseList.size() > 0) {
            popup.stateView.showState(StateLayoutManager.ViewState.SUCCESS);
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                popup.stateView.showState(StateLayoutManager.ViewState.ERROR);
            } else {
                popup.stateView.showState(StateLayoutManager.ViewState.EMPTY);
            }
        }
    }
}

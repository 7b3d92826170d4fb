/*
 * Applies one page of sub-course results to the popup. Returned courses are appended and the
 * adapter is refreshed. allLoaded is set once a page is empty, shorter than 10 items, or failed,
 * which stops further scroll-triggered loads. The loading flag is then cleared and the state
 * layout is chosen the same way as on error.
 */
package com.dralevo.fenxiao.ui.vod;

import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.SeriesCourseListEntity;

import io.reactivex.functions.Consumer;

final class SeriesCourseLoadConsumer implements Consumer {
    private final VodSubCoursePopup popup;

    private SeriesCourseLoadConsumer(VodSubCoursePopup popup) {
        this.popup = popup;
    }

    public static Consumer create(VodSubCoursePopup popup) {
        return new SeriesCourseLoadConsumer(popup);
    }

    @Override
    public void accept(Object o) {
        BaseEntity entity = (BaseEntity) o;
        if (entity.isSuccess() && entity.res_data != null
                && ((SeriesCourseListEntity) entity.res_data).s_course_info_list != null) {
            SeriesCourseListEntity data = (SeriesCourseListEntity) entity.res_data;
            if (data.s_course_info_list.size() == 0) {
                popup.allLoaded = true;
            } else {
                popup.courseList.addAll(data.s_course_info_list);
                // Example: a page of 4 courses is appended and ends paging; a page of 10 leaves
                // allLoaded false, so the next scroll near the end fetches again.
                if (data.s_course_info_list.size() < 10) {
                    popup.allLoaded = true;
                }
                popup.adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils.showShort(MyApplication.getInstance(), entity.msg);
            popup.allLoaded = true;
        }
        popup.loading = false;
        // Any loaded course shows the list; with none, being offline shows the error view and
        // being online shows the empty view.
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

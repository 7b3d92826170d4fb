/*
 * Handles the series detail response for SeriesDetailPresenter. On success it stores the detail in
 * the presenter and parses the course remark into intro entries. It then marks the detail loaded
 * and refreshes the view. Otherwise it shows the server message as an error.
 */
package com.dralevo.fenxiao.ui.series;

import android.text.TextUtils;

import com.dralevo.core.gson.GsonUtils;
import com.dralevo.fenxiao.bean.IntroBean;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.SeriesDetailEntity;

import java.util.List;

import io.reactivex.functions.Consumer;

final class DetailLoadConsumer implements Consumer {
    private final SeriesDetailPresenter presenter;

    private DetailLoadConsumer(SeriesDetailPresenter presenter) {
        this.presenter = presenter;
    }

    public static Consumer create(SeriesDetailPresenter presenter) {
        return new DetailLoadConsumer(presenter);
    }

    @Override
    public void accept(Object o) {
        BaseEntity entity = (BaseEntity) o;
        // course_info must be present because its course_remark is read right after.
        if (entity.isSuccess() && entity.res_data != null && ((SeriesDetailEntity) entity.res_data).course_info != null) {
            presenter.seriesDetail = (SeriesDetailEntity) entity.res_data;
            String remark = presenter.seriesDetail.course_info.course_remark;
            if (!TextUtils.isEmpty(remark)) {
                try {
                    // The remark is first read as a JSON array of IntroBean; if parsing throws,
                    // the whole remark becomes a single entry of type "0" holding the raw text.
                    List<IntroBean> intro = GsonUtils.fromJsonList(remark, IntroBean[].class);
                    // addAll appends, so a second successful load adds entries after those already
                    // in introList.
                    presenter.introList.addAll(intro);
                } catch (Exception e) {
                    IntroBean introBean = new IntroBean();
                    introBean.type = "0";
                    introBean.content = remark;
                    presenter.introList.add(introBean);
                }
            }
            // detailLoaded is set before the view callbacks, so isDetailLoaded already reads true
            // while showDetail runs.
            presenter.detailLoaded = true;
            presenter.view.showDetail();
            presenter.view.notifyListChanged();
        } else {
            presenter.view.showError(entity.msg);
        }
    }
}

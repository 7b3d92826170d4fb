/*
 * List adapter for one course's detail page, built from four item delegates that the constructor
 * registers, each handed this adapter so it can reach the presenter through getPresenter. Only the
 * info delegate is kept in a field, and selectItem and clearSelection forward to it.
 */
package com.dralevo.fenxiao.ui.series.adapter;

import android.content.Context;

import com.dralevo.fenxiao.multi_classify_adapter.MultiClassifyItemAdapter;
import com.dralevo.fenxiao.ui.series.CourseDetailPresenter;
import com.dralevo.fenxiao.ui.series.detail.CourseDetailInfoItem;
import com.dralevo.fenxiao.ui.series.detail.CourseDetailIntroItem;
import com.dralevo.fenxiao.ui.series.detail.CourseDetailLecturerItem;
import com.dralevo.fenxiao.ui.series.detail.CourseDetailTipItem;

public class CourseDetailAdapter extends MultiClassifyItemAdapter {
    private final CourseDetailInfoItem infoItem;
    private CourseDetailPresenter series;

    public CourseDetailAdapter(Context context, CourseDetailPresenter series) {
        super(context);

        this.series = series;

        // The delegate is assigned inside the call, so the same instance is both registered and
        // kept for the two forwarding methods.
        addDelegate(this.infoItem = new CourseDetailInfoItem(this));
        addDelegate(new CourseDetailLecturerItem(this));
        addDelegate(new CourseDetailIntroItem(this));
        addDelegate(new CourseDetailTipItem(this));
    }

    public CourseDetailPresenter getPresenter() {
        return series;
    }

    public void selectItem(int position) {
        infoItem.onPlayerEvent(position);
    }

    public void clearSelection() {
        infoItem.stopAnimation();
    }
}

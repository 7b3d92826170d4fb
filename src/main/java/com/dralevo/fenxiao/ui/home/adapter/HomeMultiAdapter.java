/*
 * Builds the home screen's multi-type list adapter by registering five section delegates with the
 * MultiClassifyItemAdapter base. Each delegate gets the same context and HomePresenter, so every
 * section reads from one presenter. All registration happens in the constructor, so the adapter is
 * fully set up once it is built.
 */
package com.dralevo.fenxiao.ui.home.adapter;

import android.content.Context;

import com.dralevo.fenxiao.multi_classify_adapter.MultiClassifyItemAdapter;
import com.dralevo.fenxiao.ui.home.HomePresenter;
import com.dralevo.fenxiao.ui.home.delegate.BannerDelegate;
import com.dralevo.fenxiao.ui.home.delegate.CourseDelegate;
import com.dralevo.fenxiao.ui.home.delegate.DynamicCourseDelegate;
import com.dralevo.fenxiao.ui.home.delegate.LatestSeriesDelegate;
import com.dralevo.fenxiao.ui.home.delegate.PlateDelegate;

/**
 * des:多分类适配器
 */
public class HomeMultiAdapter extends MultiClassifyItemAdapter {

    public HomeMultiAdapter(Context context, HomePresenter presenter) {
        super(context);

        addDelegate(new BannerDelegate(context, presenter));
        addDelegate(new PlateDelegate(context, presenter));
        addDelegate(new LatestSeriesDelegate(context, presenter));
        addDelegate(new DynamicCourseDelegate(context, presenter));
        addDelegate(new CourseDelegate(context, presenter));
    }
}

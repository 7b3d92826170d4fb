package com.dralevo.fenxiao.ui.lecturer;

import android.content.Context;

import com.dralevo.fenxiao.multi_classify_adapter.MultiClassifyItemAdapter;
import com.dralevo.fenxiao.ui.lecturer.delegate.LecturerCourseDelegate;
import com.dralevo.fenxiao.ui.lecturer.delegate.LecturerInfoDelegate;
import com.dralevo.fenxiao.ui.lecturer.delegate.LecturerSeriesDelegate;

/**
 * Delegates are registered in a fixed order: lecturer info, series, then courses. The series and
 * course delegates get this adapter and reach the presenter through getPresenter.
 */
public class LecturerInfoAdapter extends MultiClassifyItemAdapter {

    private LecturerContract.LecturerPresenter presenter;

    @SuppressWarnings("unchecked")
    LecturerInfoAdapter(Context context, LecturerContract.LecturerPresenter presenter) {
        super(context);
        this.presenter = presenter;
        addDelegate(new LecturerInfoDelegate(presenter));
        addDelegate(new LecturerSeriesDelegate(this));
        addDelegate(new LecturerCourseDelegate(this));
    }

    /**
     * Returns the presenter given to the constructor.
     */
    public LecturerContract.LecturerPresenter getPresenter() {
        return presenter;
    }
}

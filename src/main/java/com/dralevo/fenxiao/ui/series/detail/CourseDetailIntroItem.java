/*
 * Adapter delegate that renders one row per intro entry from the adapter presenter's intro list.
 * It is active only when that list is non-empty. Each row clears its container and adds an image
 * view for type "1" or a text view for type "0", built from the entry's content. The section
 * header shows only on the first row.
 */
package com.dralevo.fenxiao.ui.series.detail;

import android.widget.FrameLayout;

import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.bean.IntroBean;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.series.adapter.CourseDetailAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class CourseDetailIntroItem implements AdapterDelegate {

    private CourseDetailAdapter adapter;

    public CourseDetailIntroItem(CourseDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getPresenter().getIntroList().size();
    }

    @Override
    public boolean isActive() {
        return adapter.getPresenter().getIntroList().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_series_detail_intro;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // position indexes the intro list directly, so 0 is the first intro entry.
        holder.setVisible(R.id.ll_header, position == 0);
        holder.setText(R.id.tv_title, adapter.getContext().getString(R.string.course_detail));

        FrameLayout mContainer = holder.getView(R.id.fl_fragment_container);
        // A recycled holder may still contain the previous entry's view, so the container is
        // emptied first; an entry of any other type leaves it empty.
        mContainer.removeAllViews();
        IntroBean intro = adapter.getPresenter().getIntroList().get(position);
        if ("1".equals(intro.type)) {
            mContainer.addView(ViewUtils.createImageView(adapter.getContext(), intro.content));
        } else if ("0".equals(intro.type)) {
            mContainer.addView(ViewUtils.createTextView(adapter.getContext(), intro.content));
        }
    }
}

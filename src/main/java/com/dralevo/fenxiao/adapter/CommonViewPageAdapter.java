/*
 * ViewPager adapter over a list of ready-made views: each page is the list's own view, added to
 * the container when instantiated and removed when destroyed, so a view can sit in only one pager
 * at a time.
 */
package com.dralevo.fenxiao.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class CommonViewPageAdapter extends PagerAdapter {

    private List<View> views;

    public CommonViewPageAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position), 0);
        return views.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages instead of throwing.
        return this.views != null ? this.views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

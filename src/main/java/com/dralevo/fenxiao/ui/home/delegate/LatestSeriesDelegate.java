/*
 * Binds the home screen's latest-series section: a header plus a horizontal RecyclerView of the
 * course_info_list from the presenter's first series entry. The first bind builds the inner list:
 * the adapter wrapped in a HeaderAndFooterWrapper, 10dp transparent spacing and click handlers.
 * Later binds only refill the courses field and notify the adapter when isListChanged reports a
 * difference. After the first layout, a footer that opens the full series list is added only if
 * the items are wider than the screen. Setup, refresh and the change check all work on the same
 * courses list instance.
 */
package com.dralevo.fenxiao.ui.home.delegate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.SeriesCourseEntity;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.home.HomePresenter;
import com.dralevo.fenxiao.ui.home.adapter.NewestDelegateAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新系列课
 */
public class LatestSeriesDelegate implements AdapterDelegate {
    private Context context;
    private HomePresenter presenter;
    /**
     * Footer width is 41/375 of the screen width, for example 118px on a 1080px screen.
     */
    private int footerWidth;
    /**
     * The list given to NewestDelegateAdapter; it is cleared and refilled in place, never replaced
     * with a new list.
     */
    private List<SeriesCourseEntity.SeriesCourse> courses;

    public LatestSeriesDelegate(Context context, HomePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        initDimens();
        this.courses = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return presenter.getSeriesCourses().size();
    }

    @Override
    public boolean isActive() {
        // Active only when the first series entry has a non-empty course_info_list, since bindItem
        // reads only that entry.
        return presenter.getSeriesCourses().size() > 0
                && presenter.getSeriesCourses().get(0).course_info_list != null
                && presenter.getSeriesCourses().get(0).course_info_list.size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_delegate_latest;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        //竖线
        holder.getView(R.id.view_line).setBackground(
                ShareHelper.createCourseTagDrawable(context, Color.parseColor("#FF5D5D"))
        );
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recycler_view);
        // A missing adapter marks an unset RecyclerView, so decoration, adapter and listeners are
        // added once per holder instead of on every bind.
        if (recyclerView.getAdapter() == null) {
            courses.clear();
            courses.addAll(
                    presenter.getSeriesCourses().get(0).course_info_list
            );
            //设置RecyclerView
            final NewestDelegateAdapter adapter = new NewestDelegateAdapter(context, courses);

            final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            final RecyclerView.RecycledViewPool recycledViewPool = recyclerView.getRecycledViewPool();
            //类型0的ViewHolder最多缓存4个
            recycledViewPool.setMaxRecycledViews(0, 4);
            final HeaderAndFooterWrapper footerWrapper = new HeaderAndFooterWrapper<>(adapter);
            //添加分割线
            GradientDrawable drawable = new GradientDrawable();
            // A horizontal DividerItemDecoration uses the drawable's intrinsic width as the gap,
            // so this gives a transparent 10dp space between items.
            drawable.setSize(DensityUtils.dp2px(context, 10), -1);
            drawable.setColor(Color.TRANSPARENT);
            DividerItemDecoration didecor = new DividerItemDecoration(context, LinearLayoutManager.HORIZONTAL);
            didecor.setDrawable(drawable);
            recyclerView.addItemDecoration(didecor);
            // The wrapper, not the inner adapter, is installed, so a footer can be appended after
            // the items later.
            recyclerView.setAdapter(footerWrapper);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder1, int position1) {
                    // Looks the course up by position in the presenter's current list, not in the
                    // courses copy.
                    SeriesCourseEntity.SeriesCourse course = presenter.getSeriesCourses().get(0).course_info_list.get(position1);
                    CourseNavigator.openCourse(context, course.course_id, false, true, course.is_bought);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder1, int position1) {
                    return false;
                }
            });
            //响应标题的点击事件
            holder.getView(R.id.ll_header).setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // A null prefecture id with a fixed title opens the full latest-series list.
                    CourseNavigator.openCourseList(context, null, "最新系列", false);
                }
            });
            //根据宽度来判断是否显示Footer
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The whole scrollable content width is compared with the screen width; the
                    // footer appears only when items overflow, for example 1200px of items on a
                    // 1080px screen.
                    if (recyclerView.computeHorizontalScrollRange() > DensityUtils.getDisplayMetrics(context).widthPixels) {
                        showFooter(recyclerView, footerWrapper);
                    } else {
                        hideFooter(footerWrapper);
                    }
                    // The listener removes itself after its first run, so the footer decision is
                    // made once per setup and is not repeated after later data refreshes.
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        } else if(isListChanged(this.presenter.getSeriesCourses().get(0).course_info_list)){
            // Refills the same list instance in place before notifying, so the setup built above
            // keeps working with this list.
            courses.clear();
            courses.addAll(
                    presenter.getSeriesCourses().get(0).course_info_list
            );
            // The adapter here is the footer wrapper, so the whole section, footer included, is
            // rebound.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 初始化所需尺寸
     */
    private void initDimens() {
        footerWidth = (int) (DensityUtils.getDisplayMetrics(context).widthPixels * (41f / 375));
    }

    /**
     * 隐藏Footer
     */
    private void hideFooter(HeaderAndFooterWrapper footerWrapper) {
        if (footerWrapper.getFootersCount() != 0) {
            // Footers follow the items in the wrapper, so the last position is the footer.
            int position = footerWrapper.getItemCount() - 1;
            footerWrapper.notifyItemRemoved(position);
        }
    }

    /**
     * 显示Footer
     */
    private void showFooter(RecyclerView recyclerView, HeaderAndFooterWrapper footerWrapper) {
        // The footer count check keeps repeated calls from adding a second footer.
        if (footerWrapper.getFootersCount() == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_footer_view, recyclerView, false);

            //动态设置Footer的宽度
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT);
            layoutParams.width = footerWidth;
            view.setLayoutParams(layoutParams);
            footerWrapper.addFootView(view);
            // After addFootView the new footer is the last position, so getItemCount() - 1 is its
            // index.
            footerWrapper.notifyItemInserted(footerWrapper.getItemCount() - 1);
            //拦截footer的点击事件
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    CourseNavigator.openCourseList(context, null, "最新系列", false);
                }
            });
        }
    }

    /**
     * 新数据与当前数据不同(或无法比较)时返回true
     */
    private boolean isListChanged(List<SeriesCourseEntity.SeriesCourse> courses) {
        // Starting true means null, empty or different-size lists count as changed; the flag
        // becomes false only if every element is equal.
        boolean same = true;
        if (courses != null && courses.size() > 0 && this.courses != null && this.courses.size() > 0 && courses.size() == (this.courses.size())) {
            for (int i = 0; i < courses.size(); i++) {
                SeriesCourseEntity.SeriesCourse course = courses.get(i);
                // The flag is set to true on the first mismatch under equals, and the loop stops
                // there. For example, [a,b] against [a,c] returns true at index 1, while [a,b]
                // against [a,b] ends false.
                same = !this.courses.get(i).equals(course);
                if (same) break;
            }
        }
        return same;
    }
}

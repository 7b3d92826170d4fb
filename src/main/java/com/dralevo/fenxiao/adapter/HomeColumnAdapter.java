/*
 * Binds a list of CourseBean items to cards that show a cover image and a title, and opens the
 * tapped course through CourseNavigator. Spacing comes from two spacer views in each card. The
 * left spacer is shown only on the first card. The right spacer takes the edge margin on the last
 * card and the smaller inner margin on every other card. Card content width is fixed once from the
 * screen width, and the inner holder class reads the adapter's courses, activity and size fields
 * directly.
 */
package com.dralevo.fenxiao.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.engine.entity.CourseBean;

import java.util.List;

public class HomeColumnAdapter extends RecyclerView.Adapter<HomeColumnAdapter.HomeColumnHolder> {

    /**
     * May be null, in which case getItemCount reports zero. The list is held by reference, not
     * copied.
     */
    List<CourseBean> courses;

    LayoutInflater inflater;

    /**
     * Used both for image loading and as the context for course navigation on click.
     */
    Activity activity;

    //方块之间的间距
    int innerMargin;
    //方块与屏幕边缘间距
    int edgeMargin;
    //方块内容宽度
    int contentWidth;

    /**
     * Replaces the list reference and redraws every row; no item-level change is computed.
     */
    public void setCourses(List<CourseBean> courses) {
        this.courses = courses;
        notifyDataSetChanged();
    }

    public HomeColumnAdapter(Activity activity, List<CourseBean> courses) {
        this.courses = courses;
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        // Converts 6dp to pixels for this screen's density.
        this.innerMargin = DensityUtils.dp2px(activity, 6);
        this.edgeMargin = activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_small);
        // Example: a 1080 px wide screen with a 24 px edge margin gives each card 1032 px of
        // content.
        this.contentWidth = DensityUtils.getDisplayMetrics(activity).widthPixels - this.edgeMargin * 2;
    }

    @Override
    public HomeColumnHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return createHolder(viewGroup, type);
    }

    public HomeColumnHolder createHolder(ViewGroup viewGroup, int type) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so matching layout params are generated.
        View view = inflater.inflate(R.layout.adapter_home_column, viewGroup, false);
        HomeColumnHolder holder = new HomeColumnHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(HomeColumnHolder holder, int pos) {
        bindHolder(holder, pos);
    }

    @Override
    public int getItemCount() {
        return courses != null ? courses.size() : 0;
    }

    /**
     * Expects a non-null list and an in-range pos, which holds while getItemCount matches courses.
     */
    public void bindHolder(HomeColumnHolder holder, int pos) {
        CourseBean bean = courses.get(pos);
        ImageLoader.loadScaledImageWithPlaceholder(activity, bean.course_url, holder.coverImage);
        holder.titleText.setText(bean.course_title);

        // Every branch sets both spacers because holders are recycled and would otherwise keep the
        // previous row's settings. With one card, the left spacer is visible and the right one
        // gets the edge margin. With three cards, pos 0 shows the left spacer with an inner right
        // margin, pos 1 hides the left spacer with an inner right margin, and pos 2 hides the left
        // spacer with an edge right margin.
        if (getItemCount() == 1) {
            holder.leftDivider.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = holder.rightDivider.getLayoutParams();
            layoutParams.width = edgeMargin;
            holder.rightDivider.setLayoutParams(layoutParams);
        } else {
            if (pos == 0) {
                holder.leftDivider.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = holder.rightDivider.getLayoutParams();
                layoutParams.width = innerMargin;
                holder.rightDivider.setLayoutParams(layoutParams);
            } else {
                holder.leftDivider.setVisibility(View.GONE);
                if (pos == getItemCount() - 1) {
                    ViewGroup.LayoutParams layoutParams = holder.rightDivider.getLayoutParams();
                    layoutParams.width = edgeMargin;
                    holder.rightDivider.setLayoutParams(layoutParams);
                } else {
                    ViewGroup.LayoutParams layoutParams = holder.rightDivider.getLayoutParams();
                    layoutParams.width = innerMargin;
                    holder.rightDivider.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Non-static, so it can read the adapter's contentWidth, courses and activity.
     */
    public class HomeColumnHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout container;

        View leftDivider;

        View rightDivider;

        ImageView coverImage;

        TextView distributeText;

        TextView titleText;

        public HomeColumnHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.ll_column_content);
            // Sets the width on the inflated params before first layout, so every card gets the
            // same content width.
            container.getLayoutParams().width = contentWidth;
            // Only the content container takes clicks; taps on the spacers do nothing.
            container.setOnClickListener(this);

            leftDivider = itemView.findViewById(R.id.view_left_divider);
            rightDivider = itemView.findViewById(R.id.view_right_divider);

            coverImage = (ImageView) itemView.findViewById(R.id.iv_cover);
            distributeText = (TextView) itemView.findViewById(R.id.tv_column_distribute);
            titleText = (TextView) itemView.findViewById(R.id.tv_column_title);
        }

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            int pos = getAdapterPosition();
            // NO_POSITION comes back while the row is being removed or the data changed before
            // layout caught up, so there is no course to open.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            // pos from getAdapterPosition() indexes the current courses list.
            CourseBean bean = courses.get(pos);
            CourseNavigator.openCourse(activity, bean.course_id, false,true,true);
        }
    }

}

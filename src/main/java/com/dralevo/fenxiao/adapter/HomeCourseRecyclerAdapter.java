/*
 * RecyclerView adapter for the home course cards: convert binds each CourseBean to its card and
 * wires two shared listeners. A card click opens the course through CourseNavigator, shifting the
 * position by one when a header is present; the add and share icons carry their CourseBean in the
 * view tag, and CourseActionListener tells them apart by view id. The image box size is computed
 * once from screen width in the constructor and reused for every card.
 */
package com.dralevo.fenxiao.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.widgets.CourseShareDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class HomeCourseRecyclerAdapter extends CommonAdapter<CourseBean> {

    /**
     * One LayoutParams object shared by every card's image box, built by initLayoutParams.
     */
    private LinearLayout.LayoutParams courseItemParams;
    private MultiItemTypeAdapter.OnItemClickListener itemClickListener = new MultiItemTypeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
            int pos = position;

            // the header occupies the first adapter position
            if (hasHeader) {
                pos = pos - 1;
            }
            // With a header, adapter position 1 maps to mDatas index 0, position 3 to index 2.
            CourseBean courseBean = mDatas.get(pos);
            // Series and bought flags are true only for the string "1"; the third argument is
            // always false here.
            CourseNavigator.openCourse(view.getContext(), courseBean.course_id, false, "1".equals(courseBean.is_series), "1".equals(courseBean.is_bought));
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    };

    /**
     * A single listener instance serves every card's add and share icons; it reads the card's data
     * from the clicked view's tag.
     */
    private CourseActionListener actionListener = new CourseActionListener();
    private boolean hasHeader;

    public HomeCourseRecyclerAdapter(Context context, List<CourseBean> datas, boolean hasHeader) {
        super(context, R.layout.item_delegaet_dynamic, datas);
        this.hasHeader = hasHeader;
        // initLayoutParams reads mContext, so it runs after the superclass constructor.
        initLayoutParams();
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    protected void convert(ViewHolder holder, CourseBean item, int position) {
        View divider = holder.getView(R.id.divider);
        // The divider is hidden only on the first card.
        divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        holder.getView(R.id.rl_image).setLayoutParams(courseItemParams);
        ImageView imageView = holder.getView(R.id.iv_image);
        ImageLoader.loadScaledImageWithPlaceholder(imageView.getContext(), item.course_url, imageView);

        View seriesTag = holder.getView(R.id.tv_series);
        seriesTag.setVisibility("1".equals(item.is_series) ? View.VISIBLE : View.GONE);

        ImageView iv_add = holder.getView(R.id.iv_add);
        // A course already in the shop ("1") gets one icon and any other value the other, so the
        // icon mirrors the action a tap would take.
        if ("1".equals(item.is_join_shop)) {
            iv_add.setImageResource(R.mipmap.icon_jingxuan_xiajia);
        } else {
            iv_add.setImageResource(R.mipmap.icon_jingxuan_shangjia);
        }
        // The tag hands this item to CourseActionListener, and rebinding a recycled card replaces
        // it with the new item.
        iv_add.setTag(item);
        iv_add.setOnClickListener(actionListener);
        ImageView iv_share = holder.getView(R.id.iv_share);
        iv_share.setTag(item);
        iv_share.setOnClickListener(actionListener);

        TextView tv_dot = holder.getView(R.id.tv_dot);
        // Type 0 gets the audio string and any other type the video string, but the next line
        // hides the tag unless the type is 0 or 1.
        tv_dot.setText(item.course_type == 0 ? mContext.getString(R.string.home_audio) : mContext.getString(R.string.home_video));
        tv_dot.setVisibility(item.course_type == 0 || item.course_type == 1 ? View.VISIBLE : View.GONE);


        TextView typeTag = holder.getView(R.id.tv_description);
        // Free courses use the share_count format and paid ones the distribute_count format, both
        // filled with the formatted distribute_times.
        String desc = item.charge_type == 0 ? String.format(mContext.getString(R.string.share_count), ViewUtils.formatCount(item.distribute_times))
                : String.format(mContext.getString(R.string.distribute_count), ViewUtils.formatCount(item.distribute_times));
        typeTag.setText(desc);

        TextView tv_price = holder.getView(R.id.tv_price);
        TextView tv_profit = holder.getView(R.id.tv_profit);

        // Free courses hide the price and show the free text in green in the profit view; paid
        // ones show price and income, both to two decimals, with the profit in red.
        if (item.charge_type == 0) {
            tv_price.setVisibility(View.GONE);
            ((TextView) holder.getView(R.id.tv_profit)).setText(mContext.getString(R.string.free));
            tv_profit.setTextColor(ContextCompat.getColor(mContext, R.color.main_green));
        } else {
            tv_price.setVisibility(View.VISIBLE);
            tv_profit.setVisibility(View.VISIBLE);
            tv_price.setText(String.format(mContext.getString(R.string.course_price), AppUtils.formatDecimal(item.course_price, 2)));

            tv_profit.setTextColor(ContextCompat.getColor(mContext, R.color.main_red));
            tv_profit.setText(String.format(mContext.getString(R.string.course_profit), AppUtils.formatDecimal(item.distributer_income, 2)));
        }

        ((TextView) holder.getView(R.id.tv_title)).setText(item.course_title);


        // The same listener instance is registered on each bind, so repeated calls leave one
        // registration in place.
        setOnItemClickListener(itemClickListener);
    }

    private void initLayoutParams() {
        courseItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Width is screen width × 100 / 375 and height is that width × 100 / 75, a 3:4 box; for a
        // 1080 px screen: 1080 × 100 / 375 = 288 wide and 288 × 100 / 75 = 384 high, truncated to
        // int after the float math.
        courseItemParams.width = (int) (DensityUtils.getDisplayMetrics(mContext).widthPixels * 1.0f * 100 / 375);
        courseItemParams.height = (int) (DensityUtils.getDisplayMetrics(mContext).widthPixels * 1.0f * 100 / 375 * 1.0f * 100 / 75);
    }

    /**
     * Shared click handler for the add and share icons; it relies on each icon's tag holding the
     * CourseBean set in convert.
     */
    private class CourseActionListener implements View.OnClickListener {
        @Instrumented
        @Override
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            final CourseBean item = (CourseBean) v.getTag();

            switch (v.getId()) {
                case R.id.iv_share:
                    // The share dialog is built from the course's income, share link, lecturer,
                    // title and cover, with the series flag true only for "1".
                    CourseShareDialog courseShareDialog = new CourseShareDialog(v.getContext(),
                            item.distributer_income, item.share_url, item.lecturer_name,
                            item.lecturer_title, item.course_title, item.course_url,
                            item.charge_type, "1".equals(item.is_series));
                    courseShareDialog.show();
                    break;
                case R.id.iv_add:
                    // Requests the opposite of the current shelf state: "1" (in the shop) asks to
                    // remove, anything else asks to add; the item itself is not changed here.
                    ShareHelper.updateCourseShelf(item.course_id, !"1".equals(item.is_join_shop));
                    break;
            }
        }
    }
}

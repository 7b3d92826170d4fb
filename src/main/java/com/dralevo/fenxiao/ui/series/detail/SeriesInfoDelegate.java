/*
 * Binds the single top row of the series detail: cover, typed title, subscriber and lesson counts,
 * price or free label, an optional trial icon and an expand toggle. The hasMore flag flipped here
 * is the one that SeriesIntroDelegate, SeriesLecturerDelegate and SeriesTipDelegate require in
 * isActive, so this row decides whether those sections are active. A tap on the trial icon either
 * opens a player for test_course_id or joins the course, using the same access rules as
 * SeriesCourseDelegate.
 */
package com.dralevo.fenxiao.ui.series.detail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.engine.entity.SeriesDetailEntity;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.series.adapter.SeriesDetailAdapter;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.dralevo.fenxiao.ui.vod.VodVideoActivity;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class SeriesInfoDelegate implements View.OnClickListener, AdapterDelegate {

    private SeriesDetailAdapter adapter;

    public SeriesInfoDelegate(SeriesDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public boolean isActive() {
        // The row depends only on the detail being loaded, since bindItem dereferences course_info
        // unconditionally.
        return adapter.getCallback().isDetailLoaded();
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_series_detail_info;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        ImageView iv_course_image = holder.getView(R.id.iv_course_image);
        ImageView iv_media_test = holder.getView(R.id.iv_media_test);
        TextView tv_course_title = holder.getView(R.id.tv_course_title);
        View ll_price_container = holder.getView(R.id.ll_price_container);
        TextView tv_course_price = holder.getView(R.id.tv_course_price);
        TextView tv_earn_money = holder.getView(R.id.tv_earn_money);
        View tv_free = holder.getView(R.id.tv_free);
        TextView tv_count = holder.getView(R.id.tv_member);
        TextView tv_count2 = holder.getView(R.id.tv_count);
        TextView tv_classify_name = holder.getView(R.id.tv_classify_name);
        TextView tv_expand_state = holder.getView(R.id.tv_expand_state);
        SeriesDetailEntity entity = adapter.getCallback().getSeriesDetail();

        Context context = adapter.getContext();

        ImageLoader.loadPlaceholderImage(context, entity.course_info.course_url, iv_course_image);
        // course_type 0 gets the audio label in orange, and any other value gets the video label
        // in blue.
        if (entity.course_info.course_type == 0) {
            int color = ContextCompat.getColor(context, R.color.main_orange);
            ViewUtils.setTaggedText(tv_course_title, adapter.getContext().getString(R.string.home_audio),
                    color, entity.course_info.course_title);
        } else {
            int color = ContextCompat.getColor(context, R.color.main_blue);
            ViewUtils.setTaggedText(tv_course_title, adapter.getContext().getString(R.string.home_video),
                    color, entity.course_info.course_title);
        }

        // The expand toggle is hidden when adapter.isBought() is true. The price section below
        // reads entity.is_bought instead.
        if (adapter.isBought()) {
            tv_expand_state.setVisibility(View.GONE);
        } else {
            tv_expand_state.setVisibility(View.VISIBLE);
            // The label names the action a tap would take. When hasMore is true it shows collapse
            // with an up arrow, otherwise detail with a down arrow.
            if (adapter.getCallback().hasMore()) {
                tv_expand_state.setText(context.getString(R.string.collapse));
                tv_expand_state.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_yellow_arrow_up, 0);
            } else {
                tv_expand_state.setText(context.getString(R.string.detail));
                tv_expand_state.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_yellow_arrow_down, 0);
            }
            // The listener is attached only in the branch where the toggle is visible.
            tv_expand_state.setOnClickListener(this);
        }

        tv_classify_name.setText(entity.course_info.classify_name);
        tv_count.setText(context.getString(R.string.subscribe_count, ViewUtils.formatCount(entity.course_info.sale_total)));
        // update_status 0 selects the updated_count string and any other value selects
        // update_count. Both are filled with course_info.count.
        if (entity.course_info.update_status == 0) {
            tv_count2.setText(context.getString(R.string.updated_count, entity.course_info.count));
        } else {
            tv_count2.setText(context.getString(R.string.update_count, entity.course_info.count));
        }

        // A bought series hides both the price container and the trial icon.
        if (entity.is_bought) {
            iv_media_test.setVisibility(View.GONE);
            ll_price_container.setVisibility(View.GONE);
        } else {

            ll_price_container.setVisibility(View.VISIBLE);

            // charge_type 0 shows only the free label. Otherwise the price and distributer_income
            // are each formatted to 2 decimals into their string resources. Visibility is set in
            // both branches because holders are reused.
            if (entity.course_info.charge_type == 0) {
                tv_course_price.setVisibility(View.GONE);
                tv_earn_money.setVisibility(View.GONE);
                tv_free.setVisibility(View.VISIBLE);
            } else {
                tv_course_price.setVisibility(View.VISIBLE);
                tv_earn_money.setVisibility(View.VISIBLE);
                tv_free.setVisibility(View.GONE);
                tv_course_price.setText(context.getString(R.string.money_head, AppUtils.formatDecimal(entity.course_info.course_price, 2)));
                tv_earn_money.setText(context.getString(R.string.earn_money_head, AppUtils.formatDecimal(entity.distributer_income, 2)));

            }
            // The trial icon is set up only if it is not already visible and test_course_id is
            // non-empty. Its image depends on course_type, and its click listener is attached
            // here.
            if (iv_media_test.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(entity.test_course_id)) {
                if (entity.course_info.course_type == 0) {
                    iv_media_test.setImageResource(R.mipmap.icon_kechengxiangqing_shiting);
                } else {
                    iv_media_test.setImageResource(R.mipmap.icon_kechengxiangqing_shibo);
                }
                iv_media_test.setVisibility(View.VISIBLE);
                iv_media_test.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The expand toggle and the trial icon share this listener, so the view id selects the
        // action.
        switch (v.getId()) {
            case R.id.tv_expand_state:
                // Flips the presenter's hasMore flag. bindItem's toggle label and the isActive
                // checks of the intro, lecturer and tip delegates all read this flag.
                adapter.getCallback().setHasMore(!adapter.getCallback().hasMore());
                break;
            case R.id.iv_media_test:
                SeriesDetailEntity entity = adapter.getCallback().getSeriesDetail();
                // Example: an unbought paid series opens the player with the trial flag true and
                // test_course_id, and a bought series does the same with is_bought true. Only an
                // unbought free series falls to joinCourse(test_course_id).
                if (entity.is_bought || entity.course_info.charge_type != 0) {

                    if (entity.course_info.course_type == 0) {
                        VodAudioActivity.start(adapter.getContext(), entity.course_info.course_id, true, entity.test_course_id, entity.is_bought);
                    } else {
                        VodVideoActivity.start(adapter.getContext(), entity.course_info.course_id, true, entity.test_course_id, entity.is_bought);
                    }
                } else {
                    adapter.getCallback().joinCourse(entity.test_course_id);
                }
                break;
        }
    }
}

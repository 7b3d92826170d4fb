/*
 * Binds a series' sub-courses to rows, highlights the one the shared engine currently holds, and
 * sends taps either to the engine or to a purchase prompt. convert reads the engine's current
 * course and VodSPEngine's played record to choose each row's animation and title colour. onClick
 * reads back the bean that convert stored in the row tag. Every click ends with a full rebind.
 */
package com.dralevo.fenxiao.ui.vod.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.MediaTimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.engine.entity.SeriesCourseListEntity;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.widgets.CourseBuyTipDialog;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class VodSubCourseAdapter extends CommonAdapter<SeriesCourseListEntity.SeriesCourseBean> implements View.OnClickListener {
    /**
     * When true, trial badges hide and any row may play; calling setPurchased alone does not
     * rebind rows.
     */
    private boolean purchased;
    private int playedColor;
    private int normalColor;
    private int highlightColor;

    public VodSubCourseAdapter(Context context, List<SeriesCourseListEntity.SeriesCourseBean> datas, boolean purchased) {
        super(context, R.layout.adapter_vod_sub_course, datas);
        this.purchased = purchased;
        highlightColor = ContextCompat.getColor(context, R.color.light_red);
        playedColor = ContextCompat.getColor(context, R.color.text_2);
        normalColor = ContextCompat.getColor(context, R.color.text_1);
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    @Override
    protected void convert(ViewHolder holder, SeriesCourseListEntity.SeriesCourseBean bean, int position) {

        LogUtils.log("convert:" + position);

        View ivTest = holder.getView(R.id.iv_vod_test);

        // The trial badge shows only for a trial course in a series that has not been bought.
        if (bean.is_test && !purchased) {
            ivTest.setVisibility(View.VISIBLE);
        } else {
            ivTest.setVisibility(View.GONE);
        }

        boolean playing = false;
        VodCourseBean courseBean = EngineLocator.getEngine().getCourse();
        // A row is playing when its s_course_id equals the current course's; when there is no
        // current course, no row is playing.
        if (courseBean != null && courseBean.s_course_id.equals(bean.s_course_id)) {
            playing = true;
        }

        TextView tvTitle = (TextView) holder.getView(R.id.tv_sub_course_title);
        tvTitle.setText(bean.course_title);

        if (playing) {
            ImageView view = (ImageView) holder.getView(R.id.iv_vod_anim);
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }

            // restart the playing animation after a short delay
            AnimationDrawable mAnimation = (AnimationDrawable) view.getDrawable();
            // start does nothing on a running AnimationDrawable, so stopping first lets the posted
            // start, 500 ms later, begin again from the first frame.
            mAnimation.stop();
            view.postDelayed(AnimationStarter.create(mAnimation), 500);

            tvTitle.setTextColor(highlightColor);

        } else {
            ImageView view = (ImageView) holder.getView(R.id.iv_vod_anim);
            // Holders are recycled, so an animation left running by a row that was playing before
            // is stopped before the view is hidden.
            AnimationDrawable mAnimation = (AnimationDrawable) view.getDrawable();
            mAnimation.stop();
            view.setVisibility(View.GONE);

            if (VodSPEngine.getInstance().hasPlayed(bean.s_course_id)) {
                tvTitle.setTextColor(playedColor);
            } else {
                tvTitle.setTextColor(normalColor);
            }
        }

        TextView tvDuration = (TextView) holder.getView(R.id.tv_time);
        tvDuration.setText(MediaTimeFormatter.formatMinutes(bean.course_duration));

        // onClick recovers the tapped course from this tag, and the adapter itself is the listener
        // for every row.
        holder.itemView.setTag(bean);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        SeriesCourseListEntity.SeriesCourseBean bean = (SeriesCourseListEntity.SeriesCourseBean) v.getTag();

        // In a bought series, or for a trial course, the engine switches to the tapped course.
        // Otherwise a buy dialog opens with the current course's id, series title and price, but
        // only if the engine holds a course.
        if (purchased || bean.is_test) {
            VodManager manager = EngineLocator.getEngine();
            manager.switchCourse(bean.s_course_id);

        } else {
            VodManager manager = EngineLocator.getEngine();
            if (manager.getCourse() != null) {
                new CourseBuyTipDialog(mContext, "课程购买", "您需要购买该系列后才可播放课程", manager.getCourse().course_id, manager.getCourse().series_title, manager.getCourse().course_price).show();
            }
        }

        // Runs in both branches so that convert re-reads the engine's current course for every
        // row.
        notifyDataSetChanged();
    }
}

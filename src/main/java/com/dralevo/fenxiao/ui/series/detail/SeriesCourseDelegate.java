/*
 * Renders the series' lesson list as one row per lesson and turns a tap on a row into the next
 * step for that lesson. getItemCount and bindItem both index the course list from the presenter
 * returned by adapter.getCallback(). bindItem also reads the series detail, so isActive requires
 * the detail to be loaded first. Each bound row stores its lesson bean as the container's tag, and
 * the one shared onClick reads it back to choose between joining the course, stopping a refresh,
 * or opening the audio or video player.
 */
package com.dralevo.fenxiao.ui.series.detail;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.TimeFormatter;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.engine.entity.SeriesCourseListEntity;
import com.dralevo.fenxiao.engine.entity.SeriesDetailEntity;
import com.dralevo.fenxiao.helper.AnalyticsHelper;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.ui.series.SeriesContract;
import com.dralevo.fenxiao.ui.series.adapter.SeriesDetailAdapter;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.dralevo.fenxiao.ui.vod.VodVideoActivity;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class SeriesCourseDelegate implements View.OnClickListener, AdapterDelegate {

    private SeriesDetailAdapter adapter;

    public SeriesCourseDelegate(SeriesDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        return adapter.getCallback().getCourseList().size();
    }

    @Override
    public boolean isActive() {
        // The detail must be loaded because bindItem and onClick dereference getSeriesDetail(). An
        // empty course list also leaves the section inactive.
        return adapter.getCallback().isDetailLoaded() && adapter.getCallback().getCourseList().size() > 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_series_course;
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // Only the row at position 0 shows the section header, so the header appears once above
        // the whole list.
        holder.setVisible(R.id.ll_header, position == 0);
        ImageView iv_cover = holder.getView(R.id.iv_cover);
        TextView tv_course_title = holder.getView(R.id.tv_course_title);
        TextView tv_viewer_count = holder.getView(R.id.tv_viewer_count);
        TextView tv_comment_count = holder.getView(R.id.tv_comment_count);
        TextView tv_publish_time = holder.getView(R.id.tv_publish_time);
        SeriesCourseListEntity.SeriesCourseBean item = adapter.getCallback().getCourseList().get(position);
        ImageLoader.loadPlaceholderImage(adapter.getContext(), item.course_url, iv_cover);
        // A trial tag is put before the title only when the series is not bought and this lesson
        // is a trial. course_type 0, the value that onClick sends to the audio player, picks the
        // first label and any other value picks the second; every other case gets the plain title.
        if (!adapter.getCallback().getSeriesDetail().is_bought && item.is_test) {
            String tag = adapter.getCallback().getSeriesDetail().course_info.course_type == 0 ? "试听" : "试播";
            int color = ContextCompat.getColor(adapter.getContext(), R.color.main_green);
            ViewUtils.setTaggedText(tv_course_title, tag, color, item.course_title);
        } else {
            tv_course_title.setText(item.course_title);
        }
        // Both branches set a colour, text_2 for lessons that hasPlayed reports and text_1
        // otherwise, because a reused holder would otherwise keep the previous row's colour.
        if (VodSPEngine.getInstance().hasPlayed(item.s_course_id)) {
            tv_course_title.setTextColor(ContextCompat.getColor(adapter.getContext(), R.color.text_2));
        } else {
            tv_course_title.setTextColor(ContextCompat.getColor(adapter.getContext(), R.color.text_1));
        }
        tv_comment_count.setText(ViewUtils.formatCount(item.comment_count));

        tv_publish_time.setText(TimeFormatter.formatRelativeTime(item.create_time));
        tv_viewer_count.setText(ViewUtils.formatCount(item.visit_times));

        View ll_container = holder.getView(R.id.ll_container);
        // The bean travels to onClick through the view tag, which lets a single listener instance
        // serve every row.
        ll_container.setTag(item);
        ll_container.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a network only the error toast is shown, and no lesson id is recorded.
        if (NetworkUtil.isNetworkAvailable()) {

            SeriesCourseListEntity.SeriesCourseBean courseBean = (SeriesCourseListEntity.SeriesCourseBean) v.getTag();
            SeriesContract.Presenter presenter = adapter.getCallback();
            SeriesDetailEntity seriesDetail = presenter.getSeriesDetail();
            // The id is stored before the access checks, so taps that end in joinCourse or
            // stopRefresh still record it.
            VodSPEngine.getInstance().putVodid(courseBean.s_course_id);
            if (!seriesDetail.is_bought) {
                // Example: an unbought series with charge_type 0 calls joinCourse with the tapped
                // lesson's id and returns without opening a player.
                if (seriesDetail.course_info.charge_type == 0) {
                    presenter.joinCourse(courseBean.s_course_id);
                    return;
                }
                // In an unbought paid series, a lesson that is not a trial only calls stopRefresh
                // and returns.
                if (!courseBean.is_test) {
                    presenter.stopRefresh();
                    return;
                }
                // Only trial lessons of an unbought paid series reach this tracking call; a bought
                // series goes straight to the player.
                AnalyticsHelper.trackCourseView(seriesDetail.course_info.course_id, seriesDetail.course_info.course_title);
            }

            // course_type 0 opens the audio player and any other value opens the video player.
            // Both get the series id, the trial flag false (SeriesInfoDelegate's trial icon passes
            // true), the lesson id and the bought state.
            if (seriesDetail.course_info.course_type == 0) {
                VodAudioActivity.start(adapter.getContext(), seriesDetail.course_info.course_id, false, courseBean.s_course_id, seriesDetail.is_bought);
            } else {
                VodVideoActivity.start(adapter.getContext(), seriesDetail.course_info.course_id, false, courseBean.s_course_id, seriesDetail.is_bought);
            }
            // Every row is rebound, so each title re-reads hasPlayed for its colour.
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showNetworkError();
        }
    }
}

/*
 * Adapter delegate rendering the single header row of a course detail list. It shows price details
 * and a preview button when a free file exists and the course is not bought. For audio courses
 * (course_type 0) the button drives VodManager from EngineLocator directly and swaps between
 * loading, playing and static images. onPlayerEvent feeds player events into that animation. Other
 * types pass the click to the adapter's presenter. iconRes, isLoaded, animation and mediaTestView
 * are shared by bindItem, onClick and onPlayerEvent, so bindItem must run first.
 */
package com.dralevo.fenxiao.ui.series.detail;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ImageLoader;
import com.dralevo.core.util.MediaTimeFormatter;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.engine.entity.CourseDetailInfoEntity;
import com.dralevo.fenxiao.helper.AnalyticsHelper;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.helper2.ViewUtils;
import com.dralevo.fenxiao.multi_classify_adapter.AdapterDelegate;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.ui.series.adapter.CourseDetailAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class CourseDetailInfoItem implements View.OnClickListener, AdapterDelegate {

    private CourseDetailAdapter adapter;

    /**
     * Only for course_type 0. MEDIA_INFO_BUFFERING_END starts the playing animation just once, and
     * isLoaded stays true until onClick starts a new play. Event -1 stops it.
     */
    public void onPlayerEvent(int event) {
        // course_info is read without a null check, so this must only be called once the detail is
        // loaded; other course types ignore every event.
        if (adapter.getPresenter().getDetailEntity().course_info.course_type == 0) {
            if (event == MediaPlayer.MEDIA_INFO_BUFFERING_END && !isLoaded) {
                isLoaded = true;
                startAnimation();
            } else if (event == -1) {
                stopAnimation();
            }
        }
    }

    public CourseDetailInfoItem(CourseDetailAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemCount() {
        // The delegate always contributes exactly one header row.
        return 1;
    }

    @Override
    public boolean isActive() {
        // Both the detail entity and its course_info must exist, because bindItem and
        // onPlayerEvent dereference course_info unchecked.
        return adapter.getPresenter().getDetailEntity() != null && adapter.getPresenter().getDetailEntity().course_info != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_course_detail_info;
    }

    /**
     * Static preview icon picked in bindItem by course type; stopAnimation restores it.
     */
    private int iconRes;

    @Override
    public void bindItem(ViewHolder holder, int position) {
        CourseDetailInfoEntity.CourseDetailBean course_info = adapter.getPresenter().getDetailEntity().course_info;
        Context context = adapter.getContext();
        // Cached in a field so stopAnimation, startAnimation and onPlayerEvent, which have no
        // holder, can reach the view; it points at the most recently bound holder's view.
        mediaTestView = holder.getView(R.id.iv_media_test);

        ImageView ivCourseImage = holder.getView(R.id.iv_course_image);

        TextView tvCourseTitle = holder.getView(R.id.tv_course_title);
        TextView tvCoursePrice = holder.getView(R.id.tv_course_price);
        TextView tvEarnMoney = holder.getView(R.id.tv_earn_money);
        TextView tvFree = holder.getView(R.id.tv_free);
        TextView tvCourseDuration = holder.getView(R.id.tv_course_duration);
        TextView tvCourseNum = holder.getView(R.id.tv_course_num);
        TextView tvClassifyName = holder.getView(R.id.tv_classify_name);
        LinearLayout llPriceContainer = holder.getView(R.id.ll_price_container);
        ImageLoader.loadPlaceholderImage(context, course_info.course_url, ivCourseImage);
        // course_type 0 gets the audio label in orange and the listen icon; every other type gets
        // the video label in blue and the other icon.
        if (course_info.course_type == 0) {
            int courseTypeBg = ContextCompat.getColor(context, R.color.main_orange);
            ViewUtils.setTaggedText(tvCourseTitle, context.getString(R.string.home_audio), courseTypeBg, course_info.course_title);
            iconRes = R.mipmap.icon_kechengxiangqing_shiting;
        } else {
            int courseTypeBg = ContextCompat.getColor(context, R.color.main_blue);
            ViewUtils.setTaggedText(tvCourseTitle, context.getString(R.string.home_video), courseTypeBg, course_info.course_title);
            iconRes = R.mipmap.icon_kechengxiangqing_shibo;
        }

        //如果用户已经购买了当前系列课程 就不需要显示任何价钱信息
        if (adapter.getPresenter().getDetailEntity().is_bought) {
            mediaTestView.setVisibility(View.GONE);
            llPriceContainer.setVisibility(View.GONE);
        } else {
            llPriceContainer.setVisibility(View.VISIBLE);
            // charge_type 0 shows only the free label; any other value shows price and distributor
            // income, each formatted with AppUtils.formatDecimal to 2 places.
            if (course_info.charge_type == 0) {
                tvCoursePrice.setVisibility(View.GONE);
                tvEarnMoney.setVisibility(View.GONE);
                tvFree.setVisibility(View.VISIBLE);
            } else {
                tvCoursePrice.setVisibility(View.VISIBLE);
                tvEarnMoney.setVisibility(View.VISIBLE);
                tvFree.setVisibility(View.GONE);
                tvCoursePrice.setText(context.getString(R.string.money_head, AppUtils.formatDecimal(course_info.course_price, 2)));
                tvEarnMoney.setText(context.getString(R.string.earn_money_head, AppUtils.formatDecimal(adapter.getPresenter().getDetailEntity().distributer_income, 2)));
            }
            // Setup runs only when the button is not already visible, so rebinding a visible
            // button keeps its current image, such as a running animation. Without a
            // free_file_address the button keeps whatever visibility the layout or a previous bind
            // left.
            if (mediaTestView.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(course_info.free_file_address)) {
                mediaTestView.setImageResource(iconRes);
                mediaTestView.setVisibility(View.VISIBLE);
                mediaTestView.setOnClickListener(this);
            }
        }
        tvCourseDuration.setText(MediaTimeFormatter.formatMinutes(course_info.course_duration));
        tvCourseNum.setText(String.format("%s人听讲", ViewUtils.formatCount(course_info.sale_total)));
        tvClassifyName.setText(course_info.classify_name);

        // The course is stored as the tag so onClick can read it back from the clicked view.
        mediaTestView.setTag(course_info);
    }

    /**
     * Does nothing when no animation is running; otherwise stops it, drops the reference and
     * restores the static icon.
     */
    public void stopAnimation() {
        if (animation != null) {
            animation.stop();
            animation = null;
            mediaTestView.setImageResource(iconRes);
        }
    }

    /**
     * Any running animation is stopped before the drawable is replaced. isLoaded picks the playing
     * animation after buffering ends, or the loading animation before that. The cast requires both
     * drawables to be AnimationDrawables.
     */
    private void startAnimation() {
        if (animation != null) {
            animation.stop();
        }

        if (isLoaded) {
            mediaTestView.setImageResource(R.drawable.anim_shiting);
        } else {
            mediaTestView.setImageResource(R.drawable.anim_shiting_load);
        }
        animation = (AnimationDrawable) mediaTestView.getDrawable();
        animation.start();
    }

    /**
     * False from the start of each new play until onPlayerEvent sees buffering end.
     */
    private boolean isLoaded;
    private AnimationDrawable animation;
    private ImageView mediaTestView;

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_media_test:
                CourseDetailInfoEntity.CourseDetailBean data = (CourseDetailInfoEntity.CourseDetailBean) view.getTag();
                // Audio previews play in place through VodManager; every other course type is
                // handed to the adapter's presenter.
                if (0 == data.course_type) {
                    VodManager vodManager = EngineLocator.getEngine();
                    // The engine already holds this course: with a session the click toggles pause
                    // and resume, without one it reopens the free file.
                    if (vodManager.getCourse() != null && vodManager.getCourse().course_id != null && vodManager.getCourse().course_id.equals(data.course_id)) {
                        if (vodManager.hasSession()) {
                            if (vodManager.isMediaPlaying()) {
                                stopAnimation();
                                vodManager.pause();
                            } else {
                                startAnimation();
                                vodManager.resume();
                            }
                        } else {
                            // No session: start fresh, showing the loading animation until
                            // buffering ends.
                            isLoaded = false;
                            startAnimation();
                            //播放音频
                            vodManager.setState(4);
                            VodCourseBean vodCourseBean = new VodCourseBean();
                            vodCourseBean.course_id = data.course_id;
                            vodCourseBean.file_path = data.free_file_address;
                            // The new VodCourseBean carries only the course id and the free file
                            // address as its path.
                            vodManager.open(vodCourseBean);
                            // Tracking happens only when a file is opened, not on pause or resume.
                            AnalyticsHelper.trackCourseView(data.course_id, data.course_title);
                        }
                    } else {
                        // The engine holds another course or none: the same fresh-open steps as
                        // above.
                        isLoaded = false;
                        startAnimation();
                        //播放音频
                        vodManager.setState(4);
                        VodCourseBean vodCourseBean = new VodCourseBean();
                        vodCourseBean.course_id = data.course_id;
                        vodCourseBean.file_path = data.free_file_address;
                        vodManager.open(vodCourseBean);
                        AnalyticsHelper.trackCourseView(data.course_id, data.course_title);
                    }
                    break;
                } else {
                    adapter.getPresenter().onCourseDetailBean(data);
                    AnalyticsHelper.trackCourseView(data.course_id, data.course_title);
                    break;
                }
        }
    }
}

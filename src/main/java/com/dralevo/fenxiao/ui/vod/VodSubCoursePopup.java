/*
 * Shows a full-screen bottom popup listing the courses of one series, fetched page by page as the
 * list scrolls. show toggles the popup: opening dims the activity, registers for EventBus events
 * and, on first open, requests the first page. Closing goes through SubCoursePopupDismissListener,
 * which undoes those steps. loadCourses is guarded by the loading and allLoaded flags.
 * SeriesCourseLoadConsumer and SeriesCourseErrorConsumer reset or set those flags after each
 * response, along with the state layout. Media and payment events refresh the adapter while it is
 * registered.
 */
package com.dralevo.fenxiao.ui.vod;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.LogUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.engine.entity.SeriesCourseListEntity;
import com.dralevo.fenxiao.subscriber.LoginExpiredPredicate;
import com.dralevo.fenxiao.ui.vod.adapter.VodSubCourseAdapter;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VodSubCoursePopup extends PopupWindow implements View.OnClickListener {
    private String seriesId;
    /**
     * These package-visible fields are written by the load, error and dismiss handlers in this
     * package.
     */
    StateLayoutManager stateView;
    List<SeriesCourseListEntity.SeriesCourseBean> courseList;
    Activity activity;
    VodSubCourseAdapter adapter;
    /**
     * True from the start of a page request until a consumer handles its result, which blocks a
     * second concurrent request.
     */
    boolean loading;
    /**
     * Set once an empty, short or failed page arrives; after that no more pages are requested for
     * this popup.
     */
    boolean allLoaded;

    VodSubCoursePopup(Activity activity, String seriesId, String seriesTitle, int totalNum, boolean purchased) {
        this.activity = activity;
        this.seriesId = seriesId;
        this.courseList = new ArrayList<>();
        this.setAnimationStyle(R.style.anim_bottom);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.layout_vod_sub_course, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        this.update();
        this.setOnDismissListener(SubCoursePopupDismissListener.create(this));

        TextView tvClose = (TextView) contentView.findViewById(R.id.tv_close);
        TextView tvTotalCount = (TextView) contentView.findViewById(R.id.tv_total_count);
        TextView tvSeriesTitle = (TextView) contentView.findViewById(R.id.tv_series_title);
        final RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);

        tvClose.setOnClickListener(this);
        // A tap on the content view itself, as well as on the close text, dismisses the popup.
        contentView.setOnClickListener(this);

        // totalNum is the count passed in by the caller, not the size of the loaded list.
        tvTotalCount.setText(String.format("共%s节", totalNum));
        tvSeriesTitle.setText(seriesTitle);

        adapter = new VodSubCourseAdapter(activity, courseList, purchased);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.setAdapter(adapter);
        ViewGroup rlContent = (ViewGroup) contentView.findViewById(R.id.rl_content);
        stateView = new StateLayoutManager.StateLayoutBuilder(rlContent)
                .withLoadingView()
                .emptyImage(R.mipmap.icon_empty_no_data)
                .emptyText("冷风徐来，空空如也~", null)
                .errorImage(R.mipmap.icon_empty_no_net)
                .errorText("当前网络不好，请重新加载")
                .build();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Returning early keeps scroll events from starting overlapping requests or
                // requests past the last page.
                if (loading || allLoaded) {
                    return;
                }
                // load the next page when scrolling down near the end of the list
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires only while scrolling down with one of the last three items visible; for
                // example, with 20 items the last visible position must be 17 or more.
                if (layoutManager.findLastVisibleItemPosition() > layoutManager.getItemCount() - 4 && dy > 0) {
                    LogUtils.log("加载更多子课");
                    loadCourses();
                }
            }
        });
    }

    void show() {
        // Calling show while the popup is open closes it instead.
        if (this.isShowing()) {
            this.dismiss();
        } else {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.7f;
            activity.getWindow().setAttributes(lp);
            View parent = activity.getWindow().getDecorView();
            this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            // Only an open with no loaded courses fetches; reopening with courses already loaded
            // just redraws them.
            if (courseList.size() == 0) {
                loadCourses();
                stateView.showState(StateLayoutManager.ViewState.LOADING);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds only the latest page request, so the dismiss listener can dispose it.
     */
    Disposable subscription;

    @Override
    public void onClick(View v) {
        this.dismiss();
    }

    private void loadCourses() {
        if (loading || allLoaded) {
            return;
        }
        loading = true;
        // The cursor is the last loaded course's s_course_id; it stays null for the first page.
        String lastCourseId = null;
        if (courseList.size() > 0) {
            lastCourseId = courseList.get(courseList.size() - 1).s_course_id;
        }
        subscription = Injection.provideCourseRepository()
                .getSeriesCourseList(seriesId, lastCourseId, true)
                .observeOn(Injection.provideScheduler().mainThread())
                .filter(new LoginExpiredPredicate())
                .subscribe(SeriesCourseLoadConsumer.create(this),
                        SeriesCourseErrorConsumer.create(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventEntity event) {
        // A midia_state event redraws the rows. A wx_pay event with value wx_pay_success whose
        // WXPayEntryActivity.orderSn equals this series id switches the adapter to purchased and
        // redraws.
        if ("midia_state".equals(event.key)) {
            adapter.notifyDataSetChanged();
        } else if ("wx_pay".equals(event.key)) {
            if ("wx_pay_success".equals(event.value) && seriesId.equals(WXPayEntryActivity.orderSn)) {
                adapter.setPurchased(true);
                adapter.notifyDataSetChanged();
            }
        }
    }
}

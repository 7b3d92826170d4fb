/*
 * Plays a video course in a VideoControlView above its comment list. initData registers with the
 * shared VodManager engine, hands the engine to the control view, opens the course from the intent
 * ids, and fills a VodAdapter with a video info header plus the comments. createPresenter sets
 * isSeries and builds the comment presenter, so it must run before initData. A successful load
 * keeps the screen on, gives the control view its cover and title, stores the bean the bottom tabs
 * read, and ends the wait dialog. onDestroy removes the listener and the screen flag.
 */
package com.dralevo.fenxiao.ui.vod;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.player.VodCourseListener;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.widgets.CourseShareDialog;
import com.dralevo.fenxiao.widgets.VideoControlView;
import com.dralevo.fenxiao.widgets.dialog.CommentDialog;
import com.dralevo.fenxiao.widgets.refresh.SimpleBottomView;
import com.dralevo.fenxiao.widgets.refresh.SimpleLoadView;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

public class VodVideoActivity extends BaseActivity implements View.OnClickListener, VodCourseListener, VodCommentContract.CommentView {

    /**
     * isBought is read from the intent only for series courses and can later be set by the pay
     * event.
     */
    private boolean isSeries, isBought;

    private RecyclerView recyclerView;
    private VideoControlView videoControlView;
    private SimpleRefreshLayout refreshLayout;

    VodCommentContract.CommentPresenter presenter;

    private TextView biJiTab, subListTab, wengaoTab, shareTab;

    /**
     * Null until onCourseLoaded, so each tab handler checks it first.
     */
    private VodCourseBean courseBean;

    private VodAdapter adapter;

    /**
     * 从听课页跳转过来的，如果是则点击问稿Tab时关闭当前界面。
     */
    private boolean fromDetail;

    /**
     * Kept in a field so onConfigurationChanged can dismiss it when the screen turns to landscape.
     */
    private CommentDialog commentDialog;

    public static void start(Context context, String courseId, boolean fromDetail) {
        start(context, courseId, fromDetail, null, false);
    }

    /**
     * from_detail is written only when true, and the series extras only for a non-empty sCourseId;
     * readers default to false.
     */
    public static void start(Context context, String courseId, boolean fromDetail, String sCourseId, boolean isBought) {
        Intent intent = new Intent(context, VodVideoActivity.class);
        intent.putExtra("course_id", courseId);
        if (fromDetail) {
            intent.putExtra("from_detail", true);
        }
        if (!TextUtils.isEmpty(sCourseId)) {
            intent.putExtra("is_series", true);
            intent.putExtra("s_course_id", sCourseId);
            intent.putExtra("is_bought", isBought);
        }
        context.startActivity(intent);
    }

    @Override
    public void showComments() {
        // Load-more is enabled only once at least one comment is present.
        refreshLayout.setPullUpEnable(presenter.getComments().size() != 0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNoMore() {
        refreshLayout.showNoMore(true);
    }

    @Override
    public void finishLoadMore() {
        refreshLayout.onLoadMoreComplete();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Set here because initData reads it. Comments are keyed by the series id for a series
        // course and by the course id otherwise.
        isSeries = getIntent().getBooleanExtra("is_series", false);
        presenter = new VodCommentPresenterImpl(this, Injection.provideScheduler(), Injection.provideCourseRepository(), isSeries ? getIntent().getStringExtra("s_course_id") : getIntent().getStringExtra("course_id"), isSeries);
        return presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vod_video;
    }

    @Override
    protected void initViews() {
        videoControlView = (VideoControlView) findView(R.id.video_view);
        refreshLayout = (SimpleRefreshLayout) findView(R.id.refresh_layout);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);

        biJiTab = (TextView) findView(R.id.tv_vod_bottom_tab_biji);
        subListTab = (TextView) findView(R.id.tv_vod_bottom_tab_sub_list);
        wengaoTab = (TextView) findView(R.id.tv_vod_bottom_tab_wengao);
        shareTab = (TextView) findView(R.id.tv_vod_bottom_tab_share);
    }

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setPullDownEnable(false);
        refreshLayout.setBottomView(new SimpleBottomView(this));
        refreshLayout.setFooterView(new SimpleLoadView(this));

        Intent intent = getIntent();
        fromDetail = intent.getBooleanExtra("from_detail", false);
        subListTab.setVisibility(isSeries ? View.VISIBLE : View.GONE);

        // onSuccess is called in both onCourseLoaded and onCourseLoadFailed, so this wait ends on either
        // outcome.
        showWaitDialog();
        VodManager engine = EngineLocator.getEngine();
        engine.addCourseListener(this);
        // The control view drives the same engine instance that this activity listens to.
        videoControlView.setVodManager(engine);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 10);

        // false selects InfoItemDelegate as the header.
        adapter = new VodAdapter(this, presenter, false);
        recyclerView.setAdapter(adapter);
        presenter.loadComments();

        engine.setState(2);
        // For a series, course_id is opened and the engine is switched to s_course_id. Only this
        // branch reads the purchase flag.
        if (isSeries) {
            engine.openCourse(intent.getStringExtra("course_id"), isSeries);
            engine.switchCourse(intent.getStringExtra("s_course_id"));
            isBought = intent.getBooleanExtra("is_bought", false);
        } else {
            engine.openCourse(intent.getStringExtra("course_id"), isSeries);
        }
    }

    @Override
    protected void initListeners() {
        biJiTab.setOnClickListener(this);
        subListTab.setOnClickListener(this);
        wengaoTab.setOnClickListener(this);
        shareTab.setOnClickListener(this);

        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                presenter.loadComments();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, the first one included.
        videoControlView.showPlayBackIcon();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.tv_vod_bottom_tab_biji:
                // For a series, writing a comment needs a loaded bean marked bought; a single
                // course has no check.
                if (isSeries && (courseBean == null || !courseBean.is_bought)) {
                    ToastUtils.showShortRes(this, R.string.must_buy_first);
                    return;
                }
                // Stored in the field, so a later landscape change can dismiss this dialog.
                commentDialog = new CommentDialog(this);
                commentDialog.setOnCommitListener(content -> presenter.postComment(content));
                commentDialog.show();
                break;
            case R.id.tv_vod_bottom_tab_sub_list:
                VodCourseBean bean = EngineLocator.getEngine().getCourse();
                if (bean != null) {
                    // Passes isBought from the intent or the pay event, not the bean's own flag.
                    VodSubCoursePopup popup = new VodSubCoursePopup(this, getIntent().getStringExtra("course_id"), bean.series_title, bean.count, isBought);
                    popup.show();
                }
                break;
            case R.id.tv_vod_bottom_tab_wengao:
                // Opened from the course page, so finishing returns there. Otherwise that page is
                // opened only once a bean is loaded.
                if (fromDetail) {
                    finish();
                } else {
                    if (courseBean != null) {
                        CourseNavigator.openCourse(this, courseBean.course_id, true, isSeries, courseBean.is_bought);
                    }
                }
                break;
            case R.id.tv_vod_bottom_tab_share:
                if (courseBean != null) {
                    // Status 1 blocks sharing with a toast; onCourseLoaded also hides the tab
                    // then.
                    if (courseBean.status == 1) {
                        ToastUtils.showShort(this, "该课程已下架");
                        return;
                    }
                    new CourseShareDialog(this,
                            courseBean.distributer_income, courseBean.share_url, courseBean.lecturer_name,
                            courseBean.lecturer_title, courseBean.course_title, courseBean.course_url,
                            courseBean.charge_type, !TextUtils.isEmpty(courseBean.s_course_id)).show();
                }
                break;
        }
    }

    @Override
    public void onCourseLoaded(VodCourseBean bean) {
        // The keep-screen-on flag is added only on a successful load and is cleared in onDestroy.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.courseBean = bean;

        if (courseBean != null && !courseBean.is_join_course && courseBean.status != 1) {
            shareTab.setVisibility(View.VISIBLE);
            if (courseBean.charge_type == 0) {
                shareTab.setText("分享");
            } else {
                shareTab.setText("分销");
            }
        } else {
            shareTab.setVisibility(View.GONE);
        }

        if (bean != null) {
            presenter.setCourseId(isSeries ? bean.s_course_id : bean.course_id);
            // The control view's cover image comes from the bean's course_url.
            videoControlView.setVideoCover(bean.course_url);
            videoControlView.setTitle(bean.course_title);
        }

        // The gesture tip shows only while the stored value reads 0. Writing 1 makes later loads
        // skip it.
        if (SPEngine.getSPEngine().getInt("video_gesture_tip") == 0) {
            videoControlView.showVideoGestureTip();
            SPEngine.getSPEngine().putInt("video_gesture_tip", 1);
        }
        adapter.notifyDataSetChanged();
        onSuccess();
    }

    @Override
    public void onCourseLoadFailed(Throwable error) {
        // A failed load only ends the wait: no screen flag, cover or title is set.
        onSuccess();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so what back does is left entirely to the control view.
        videoControlView.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a turn to landscape dismisses an open comment dialog; portrait changes leave it
        // shown.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (commentDialog != null && commentDialog.isShowing()) {
                commentDialog.dismiss();
            }
        }
    }

    @Override
    public void onEventMainThread(EventEntity entity) {
        // A WeChat pay success for this course id sets only isBought, not courseBean.is_bought.
        if ("wx_pay".equals(entity.key) && "wx_pay_success".equals(entity.value)) {
            if (getIntent().getStringExtra("course_id").equals(WXPayEntryActivity.orderSn)) {
                isBought = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the keep-screen-on flag added in onCourseLoaded before the listener is
        // unregistered.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        VodManager engine = EngineLocator.getEngine();
        engine.removeCourseListener(this);
        super.onDestroy();
    }
}

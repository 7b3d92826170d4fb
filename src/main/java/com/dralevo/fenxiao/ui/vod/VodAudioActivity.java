/*
 * Plays an audio course and lists its comments. initData registers the activity as a listener on
 * the shared VodManager engine, opens the course from the intent ids, and fills a VodAdapter with
 * an audio header plus the comments. createPresenter builds the comment presenter and sets
 * isSeries, so it must run before initData. The engine's onCourseLoaded or onCourseLoadFailed ends
 * the wait dialog; a load also stores the bean that the bottom tabs read and re-keys the
 * presenter. Scrolling the header fades a white title bar in.
 */
package com.dralevo.fenxiao.ui.vod;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.CommonTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.player.VodCourseListener;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.widgets.CourseShareDialog;
import com.dralevo.fenxiao.widgets.dialog.CommentDialog;
import com.dralevo.fenxiao.widgets.refresh.SimpleBottomView;
import com.dralevo.fenxiao.widgets.refresh.SimpleLoadView;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

public class VodAudioActivity extends BaseActivity implements View.OnClickListener, VodCourseListener, VodCommentContract.CommentView {

    private View maskView;
    private SimpleRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    VodCommentContract.CommentPresenter presenter;

    private VodAdapter adapter;

    private TextView biJiTab, subListTab, wengaoTab, shareTab;

    /**
     * 是否显示蒙层
     */
    private boolean maskShown;

    /**
     * isSeries comes from the intent in createPresenter; isBought is read from the intent only for
     * series courses and can later be set by the pay event.
     */
    private boolean isSeries, isBought;

    private View titleBarBackground;
    /**
     * Title bar height in pixels, subtracted from the header height to get the fade distance.
     */
    private int titleBarHeight;

    /**
     * Null until onCourseLoaded delivers a course, so each tab handler that reads it checks for
     * null first.
     */
    private VodCourseBean courseBean;

    /**
     * 从听课页跳转过来的，如果是则点击问稿Tab时关闭当前界面。
     */
    private boolean fromDetail;

    public static void start(Context context, String courseId, boolean fromDetail) {
        start(context, courseId, fromDetail, null, false);
    }

    /**
     * from_detail is written only when true, and the series extras only for a non-empty sCourseId;
     * readers fall back to false when they are absent.
     */
    public static void start(Context context, String courseId, boolean fromDetail, String sCourseId, boolean isBought) {
        Intent intent = new Intent(context, VodAudioActivity.class);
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
        // Set here because initData reads it. The comment key is the series id for a series course
        // and the course id otherwise.
        isSeries = getIntent().getBooleanExtra("is_series", false);
        presenter = new VodCommentPresenterImpl(this, Injection.provideScheduler(), Injection.provideCourseRepository(), isSeries ? getIntent().getStringExtra("s_course_id") : getIntent().getStringExtra("course_id"), isSeries);
        return presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vod_audio;
    }

    @Override
    protected void initViews() {
        titleBar = findView(R.id.titlebar);
        titleBarBackground = titleBar.getBgView();
        ((CommonTitleBar) titleBar).setRightVisible(false);
        maskView = findView(R.id.view_mask);
        refreshLayout = findView(R.id.refresh_layout);
        recyclerView = findView(R.id.recycler_view);

        biJiTab = findView(R.id.tv_vod_bottom_tab_biji);
        subListTab = findView(R.id.tv_vod_bottom_tab_sub_list);
        wengaoTab = findView(R.id.tv_vod_bottom_tab_wengao);
        shareTab = findView(R.id.tv_vod_bottom_tab_share);
    }

    @Override
    protected void initData() {
        // The bar itself is transparent and its white background starts at alpha 0, which the
        // scroll listener raises.
        titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        titleBar.setBackgroundColor(Color.TRANSPARENT);
        titleBarBackground.setBackgroundColor(Color.WHITE);
        titleBarBackground.setAlpha(0);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshLayout.setPullDownEnable(false);
        refreshLayout.setBottomView(new SimpleBottomView(this));
        refreshLayout.setFooterView(new SimpleLoadView(this));
        // maskShown starts false, so this first call really applies the masked, white-title style.
        updateTitleBarStyle(true);

        Intent intent = getIntent();
        fromDetail = intent.getBooleanExtra("from_detail", false);
        subListTab.setVisibility(isSeries ? View.VISIBLE : View.GONE);

        // onSuccess is called in both onCourseLoaded and onCourseLoadFailed, so this wait ends on either
        // outcome.
        showWaitDialog();
        VodManager engine = EngineLocator.getEngine();
        engine.addCourseListener(this);
        // Lets the shared pool keep up to 10 recycled views of view type 2.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 10);

        // true selects the audio header delegate in VodAdapter.
        adapter = new VodAdapter(this, presenter, true);
        recyclerView.setAdapter(adapter);
        // Comments are first requested with the intent id; onCourseLoaded later re-keys the
        // presenter from the loaded bean.
        presenter.loadComments();

        engine.setState(2);
        // For a series, course_id is opened with the series flag and the engine is then switched
        // to s_course_id. The purchase flag is read only in this branch, so a single course keeps
        // isBought false unless the pay event sets it.
        if (isSeries) {
            engine.openCourse(intent.getStringExtra("course_id"), true);
            engine.switchCourse(intent.getStringExtra("s_course_id"));
            isBought = intent.getBooleanExtra("is_bought", false);
        } else {
            engine.openCourse(intent.getStringExtra("course_id"), false);
        }
    }

    @Override
    protected void initListeners() {
        biJiTab.setOnClickListener(this);
        subListTab.setOnClickListener(this);
        wengaoTab.setOnClickListener(this);
        shareTab.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Position 0 is the header. Once it leaves the layout the view is null, and the
                // style stays as last set.
                View view = recyclerView.getLayoutManager().findViewByPosition(0);
                if (view != null) {
                    // Example: a 1080 px wide screen and a 144 px bar give max = 1080*9/16 - 144 =
                    // 607 - 144 = 463. An offset of 231 sets alpha near 0.5, and any offset from
                    // 463 up drops the mask. offset is never negative, so the division runs only
                    // when max is positive.
                    int max = getResources().getDisplayMetrics().widthPixels * 9 / 16 - titleBarHeight;
                    int offset = Math.abs(view.getTop());
                    if (offset < max) {
                        updateTitleBarStyle(true);
                        titleBarBackground.setAlpha(offset * 1.f / max);
                    } else {
                        updateTitleBarStyle(false);
                    }
                }
            }
        });

        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Calls loadComments again; the footer is then reset through finishLoadMore or
                // showNoMore.
                presenter.loadComments();
            }
        });
    }

    /**
     * 修改标题栏样式
     */
    private void updateTitleBarStyle(boolean hasMask) {
        // Skips the work when the style already matches, so the scroll listener can call this on
        // every scroll event.
        if (maskShown != hasMask) {
            maskShown = hasMask;
            if (hasMask) {
                maskView.setVisibility(View.VISIBLE);
                titleBar.setWhiteStyle(true);
            } else {
                maskView.setVisibility(View.GONE);
                // Past the fade distance the listener no longer sets alpha, so the background is
                // forced fully opaque here.
                titleBarBackground.setAlpha(1);
                titleBar.setWhiteStyle(false);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.tv_vod_bottom_tab_biji:
                // For a series, writing a comment needs a loaded bean marked bought. A single
                // course opens the dialog with no check.
                if (isSeries && (courseBean == null || !courseBean.is_bought)) {
                    ToastUtils.showShortRes(this, R.string.must_buy_first);
                    return;
                }
                CommentDialog commentDialog = new CommentDialog(this);
                commentDialog.setOnCommitListener(content -> presenter.postComment(content));
                commentDialog.show();
                break;
            case R.id.tv_vod_bottom_tab_sub_list:
                // Reads the engine's current course, not courseBean.
                VodCourseBean bean = EngineLocator.getEngine().getCourse();
                if (bean != null) {
                    // The purchase flag passed here is isBought from the intent or the pay event,
                    // not courseBean.is_bought.
                    VodSubCoursePopup popup = new VodSubCoursePopup(this, getIntent().getStringExtra("course_id"), bean.series_title, bean.count, isBought);
                    popup.show();
                }
                break;
            case R.id.tv_vod_bottom_tab_wengao:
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
                    // Status 1 blocks sharing with a toast; onCourseLoaded also hides this tab in
                    // that case.
                    if (courseBean.status == 1) {
                        ToastUtils.showShort(this, "该课程已下架");
                        return;
                    }
                    // The last argument is true when the bean carries a series course id.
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
        this.courseBean = bean;

        // The share tab shows only for a loaded course that is not joined and not status 1.
        // charge_type 0 labels it share, and any other value labels it distribution.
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
            // Comments are re-keyed with the bean's own ids, using the series id for a series.
            presenter.setCourseId(isSeries ? bean.s_course_id : bean.course_id);
        }
        adapter.notifyDataSetChanged();
        onSuccess();
    }

    @Override
    public void onCourseLoadFailed(Throwable error) {
        // A failed load only ends the wait; courseBean keeps its previous value, which is null on
        // a first failure.
        onSuccess();
    }

    @Override
    public void onEventMainThread(EventEntity entity) {
        // After a WeChat pay success whose order id equals this course id, only isBought changes.
        // courseBean.is_bought does not, so the comment tab check is unaffected.
        if ("wx_pay".equals(entity.key) && "wx_pay_success".equals(entity.value)) {
            if (getIntent().getStringExtra("course_id").equals(WXPayEntryActivity.orderSn)) {
                isBought = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the engine so it no longer calls back into this destroyed screen.
        VodManager engine = EngineLocator.getEngine();
        engine.removeCourseListener(this);
        super.onDestroy();
    }
}

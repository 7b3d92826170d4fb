/*
 * Screen for a public course series. The presenter loads the series, then calls showDetail, which
 * inflates the bottom bar with share or distribute, buy and add-to-shop buttons; later pages come
 * from load-more. Buying a free series calls presenter.joinCourse, and a paid one opens a WeChat
 * pay dialog whose order request comes back through onPayReqReceived or onPayReqFailed. Bus events
 * report payment results and shelf changes and update the stored series detail and the bar. Many
 * handlers read presenter.getSeriesDetail() and the bottom-bar views, so they expect the detail to
 * have loaded and showDetail to have run.
 */
package com.dralevo.fenxiao.ui.series;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.SeriesDetailEntity;
import com.dralevo.fenxiao.helper.AnalyticsHelper;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.ui.series.adapter.SeriesDetailAdapter;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.dralevo.fenxiao.ui.vod.VodVideoActivity;
import com.dralevo.fenxiao.widgets.CourseBuyBottomDialog;
import com.dralevo.fenxiao.widgets.CourseBuyTipDialog;
import com.dralevo.fenxiao.widgets.CourseShareDialog;
import com.dralevo.fenxiao.widgets.refresh.SimpleBottomView;
import com.dralevo.fenxiao.widgets.refresh.SimpleLoadView;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

import java.util.Map;

/**
 * 公开系列详情
 */
public class PublicSeriesDetailFragment extends BaseFragment implements View.OnClickListener, SeriesContract.SeriesView {

    /**
     * Wraps the fl_container view and switches it between the success state (showDetail) and the
     * error state with a message (showError).
     */
    private StateLayoutManager stateLayout;
    private SeriesDetailAdapter adapter;
    /**
     * Read from the activity intent's "course_id" extra in onAttach; it is null if the extra is
     * missing.
     */
    private String courseId;
    private TextView distributeView;
    private TextView buyView;
    private TextView addShopView;
    private SeriesContract.Presenter presenter;
    /**
     * Taken from the activity intent in onAttach. When true, tapping buy on a series the user
     * already owns closes the activity instead of opening the subscribed series screen.
     */
    private boolean fromPlay;
    /**
     * Set in createPresenter from the "from_subscribe" argument. It is passed to the presenter,
     * and its inverse is passed to the adapter and to setHasMore, so in subscribe mode the list
     * reports no more pages.
     */
    private boolean fromSubscribe;
    /**
     * True only between onStart and onStop. onEventMainThread uses it so that a payment success
     * received while stopped updates the state but does not open the course.
     */
    private boolean started;
    /**
     * onClick builds a buy dialog only while this is null, which keeps repeated taps from stacking
     * dialogs; onPayReqReceived dismisses it.
     */
    CourseBuyBottomDialog payDialog;
    /**
     * Created and registered on the first paid buy tap and then reused. onPayReqReceived sends the
     * order through it, so it depends on that tap having run first.
     */
    IWXAPI wxApi;

    private RecyclerView recyclerView;
    private SimpleRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recycler_refresh;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Without arguments, or without the key, the screen counts as not coming from the
        // subscribe screen.
        fromSubscribe = getArguments() != null && getArguments().getBoolean("from_subscribe", false);
        presenter = new SeriesDetailPresenter(this, Injection.provideScheduler(), Injection.provideCourseRepository(), fromSubscribe);
        return presenter;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findView(rootView, R.id.recycler_view);
        refreshLayout = (SimpleRefreshLayout) findView(rootView, R.id.refresh_layout);
        FrameLayout contentView = (FrameLayout) findView(rootView, R.id.fl_container);
        stateLayout = new StateLayoutManager.StateLayoutBuilder(contentView)
                .build();
    }

    @Override
    protected void initData() {
        refreshLayout.setBottomView(new SimpleBottomView(getContext()));
        refreshLayout.setFooterView(new SimpleLoadView(getContext()));
        // Pull-down is off, which is why onRefresh below does nothing and only load-more pages are
        // fetched.
        refreshLayout.setPullDownEnable(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SeriesDetailAdapter(getContext(), presenter, !fromSubscribe);
        recyclerView.setAdapter(adapter);
        // The detail request is started before paging is set up; setHasMore gets false in
        // subscribe mode, so no further pages load there.
        presenter.loadDetail();
        presenter.setHasMore(!fromSubscribe);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fromPlay = activity.getIntent().getBooleanExtra("from_play", false);
        courseId = activity.getIntent().getStringExtra("course_id");
    }

    @Override
    protected void initListeners() {
        // Only load-more does anything: it asks the presenter for the next course list page, and
        // the presenter ends it through finishLoadMore or showNoMore.
        refreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // no-op
            }

            @Override
            public void onLoadMore() {
                presenter.loadCourseList();
            }
        });
    }

    @Override
    public void notifyListChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNoMore() {
        refreshLayout.showNoMore(true);
    }

    @Override
    public String getSeriesId() {
        return courseId;
    }

    /**
     * A ViewStub can be inflated only once, so this method expects one call per view. The three
     * tab views stay null until it runs, and updateBottomTab, showJoined and the event handlers
     * rely on them.
     */
    @Override
    public void showDetail() {
        stateLayout.showState(StateLayoutManager.ViewState.SUCCESS);
        ViewStub viewStub = (ViewStub) findView(rootView, R.id.view_stub_bottom_tab);
        View tabView = viewStub.inflate();
        distributeView = (TextView) tabView.findViewById(R.id.tv_distribute);
        buyView = (TextView) tabView.findViewById(R.id.tv_buy);
        addShopView = (TextView) tabView.findViewById(R.id.tv_add_shop);
        updateBottomTab();
        distributeView.setOnClickListener(this);
        buyView.setOnClickListener(this);
        addShopView.setOnClickListener(this);
    }

    /**
     * Sets the three tab labels from the stored detail. A charge_type of 0 counts as free: the
     * left button says share and the buy button says free add. Any other value shows the
     * distributer income formatted to two decimals and a buy label. An owned series hides buy. A
     * status of 1 shows sold out and disables the button, so the sold-out check comes before the
     * price label.
     */
    private void updateBottomTab() {
        SeriesDetailEntity detail = presenter.getSeriesDetail();

        if (detail.course_info.charge_type == 0) {
            distributeView.setText(R.string.share);
        } else {
            distributeView.setText(getString(R.string.distribute_money, AppUtils.formatDecimal(detail.distributer_income, 2)));
        }

        if (detail.is_bought) {
            buyView.setVisibility(View.GONE);
        } else {
            if (detail.course_info.status == 1) {
                buyView.setText(R.string.sold_out);
                buyView.setEnabled(false);
            } else {
                buyView.setEnabled(true);
                if (detail.course_info.charge_type == 0) {
                    buyView.setText(R.string.free_add);
                } else {
                    buyView.setText(R.string.buy);
                }

            }
        }
        if (detail.is_join_shop) {
            addShopView.setText(R.string.added);
        } else {
            addShopView.setText(R.string.add_shop);
        }
    }

    @Override
    public void showError(String msg) {
        stateLayout.setErrorText(msg).showState(StateLayoutManager.ViewState.ERROR);
    }

    /**
     * The joined state is applied locally (bought flag, list refresh, hidden buy button) before
     * navigating. An empty or null url opens the subscribed series screen; otherwise course_type 0
     * opens the audio player and any other value opens the video player, both with the url.
     */
    @Override
    public void showJoined(String url) {
        presenter.getSeriesDetail().is_bought = true;
        adapter.notifyDataSetChanged();
        buyView.setVisibility(View.GONE);

        ToastUtils.showShort(getContext(), "加入系列课成功");
        if (TextUtils.isEmpty(url)) {
            CourseNavigator.openSubscribeSeries(getActivity(), false, courseId);
        } else {
            // 系列课跳转到 vod 播放
            if (presenter.getSeriesDetail().course_info.course_type == 0) {
                VodAudioActivity.start(getActivity(), courseId, true, url, true);
            } else {
                VodVideoActivity.start(getActivity(), courseId, true, url, true);
            }
        }
    }

    /**
     * Despite the name, this shows a buy prompt dialog built from the series' id, title and price.
     */
    @Override
    public void showLoading() {
        SeriesDetailEntity series = presenter.getSeriesDetail();
        new CourseBuyTipDialog(getContext(), "课程购买", "您需要购买该系列后才可播放课程", series.course_info.course_id,
                series.course_info.course_title, series.course_info.course_price).show();
    }

    @Override
    public void finishLoadMore() {
        refreshLayout.onLoadMoreComplete();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The detail is read on every tap, so the checks below see changes made by events and
        // joins.
        SeriesDetailEntity detail = presenter.getSeriesDetail();
        switch (v.getId()) {
            case R.id.tv_distribute:
                // A sold-out series (status 1) cannot be shared; the share dialog receives income,
                // links, lecturer and title data together with charge_type.
                if (detail.course_info.status == 1) {
                    ToastUtils.showShortRes(getActivity(), R.string.course_sold_out);
                    return;
                }
                CourseShareDialog shareDialog = new CourseShareDialog(getContext(), detail.distributer_income,
                        detail.course_info.share_url, detail.lecturer_info.lecturer_name, detail.lecturer_info.lecturer_title,
                        detail.course_info.course_title, detail.course_info.course_url, detail.course_info.charge_type,
                        true);
                shareDialog.show();
                break;
            case R.id.tv_buy:
                // A series counts as owned if either is_bought or course_info.is_join_course is
                // set.
                if (detail.is_bought || detail.course_info.is_join_course) {
                    if (fromPlay) {
                        getActivity().finish();
                    } else {
                        CourseNavigator.openSubscribeSeries(getActivity(), false, courseId);
                    }
                } else {
                    // A free series is joined directly; the progress dialog is shown first and
                    // passed false, and presenter.joinCourse receives null.
                    if (detail.course_info.charge_type == 0) {
                        showCancelableProgressDialog(getString(R.string.wait_moment), false);
                        presenter.joinCourse(null);
                    } else {
                        if (payDialog == null) {
                            if (wxApi == null) {
                                wxApi = WXAPIFactory.createWXAPI(getActivity(), null);
                                wxApi.registerApp("YOUR_WECHAT_APP_ID");
                            }
                            // Returning here leaves payDialog null, so the next tap checks again
                            // for WeChat before any dialog is built.
                            if (!wxApi.isWXAppInstalled()) {
                                ToastUtils.showShortRes(getActivity(), R.string.install_we_chat_first);
                                return;
                            }
                            payDialog = new CourseBuyBottomDialog(getActivity(), detail.course_info.course_price, BuyClickListener.create(this, detail));
                            payDialog.setOnDismissListener(DialogDismissListener.create(this));
                            payDialog.show();
                        }
                    }
                }
                break;
            case R.id.tv_add_shop:
                if (detail.course_info.status == 1) {
                    ToastUtils.showShortRes(getActivity(), R.string.course_sold_out);
                    return;
                }
                showWaitDialog();
                // The request asks for the opposite of the current shelf state. The success path
                // only reports a failure message and never changes is_join_shop or the label;
                // those change through the course_add_shop and course_remove_shop events in
                // onEventMainThread. onSuccess runs on both the result and the error path.
                ShareHelper.updateCourseShelf(courseId, !detail.is_join_shop, data -> {
                    BaseEntity entity = (BaseEntity) data;
                    onSuccess();
                    if (!entity.isSuccess()) {
                        ToastUtils.showShort(getContext(), entity.msg);
                    }
                }, throwable -> {
                    onSuccess();
                    ToastUtils.showShort(getContext(), "当前网络不好，请重新加载");
                });
                break;
            default:
                break;
        }
    }

    /**
     * Starts a WeChat pay order for the series; the result comes back to onPayReqReceived or, on
     * error, to onPayReqFailed.
     */
    void requestPay(SeriesDetailEntity detail) {
        showWaitDialog();
        // The price is saved before the order request is sent.
        AnalyticsHelper.payAmount = detail.course_info.course_price;
        ShareHelper.requestWxPay("0", detail.course_info.course_id, null, PayReqConsumer.create(this), PayErrorConsumer.create(this));
    }

    /**
     * A null request shows a bill-failed toast instead of being sent. The pay dialog is dismissed
     * in both cases, so the next buy tap can build a new one.
     */
    void onPayReqReceived(PayReq req) {
        onSuccess();
        if (req != null) {
            wxApi.sendReq(req);
        } else {
            ToastUtils.showShortRes(getContext(), R.string.get_bill_failed);
        }
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }

    void onPayReqFailed(Throwable throwable) {
        onSuccess();
        ToastUtils.showShort(getContext(), "当前网络不好，请重新加载");
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    public void onEventMainThread(EventEntity eventEntity) {
        // A payment success applies only when the series' course_id equals
        // WXPayEntryActivity.orderSn. It marks the series bought, refreshes the list and hides
        // buy, and it opens the course only while the fragment is started.
        if ("wx_pay".equals(eventEntity.key)) {
            if ("wx_pay_success".equals(eventEntity.value)) {
                if (presenter.getSeriesDetail().course_info.course_id.equals(WXPayEntryActivity.orderSn)) {
                    presenter.getSeriesDetail().is_bought = true;
                    adapter.notifyDataSetChanged();
                    buyView.setVisibility(View.GONE);

                    if (started) {
                        CourseNavigator.openCourse(getActivity(), courseId, false, true, true);
                    }
                }
            }
        } else if ("course_add_shop".equals(eventEntity.key)) {
            // The event value is cast to a Map and its "course_id" entry is compared with this
            // screen's id, so events for other courses leave the shelf state and label unchanged.
            String id = (String) ((Map) cast(eventEntity.value)).get("course_id");
            if (id.equals(courseId)) {
                presenter.getSeriesDetail().is_join_shop = true;
                addShopView.setText(R.string.added);
            }
        } else if ("course_remove_shop".equals(eventEntity.key)) {
            String id = (String) ((Map) cast(eventEntity.value)).get("course_id");
            if (id.equals(courseId)) {
                presenter.getSeriesDetail().is_join_shop = false;
                addShopView.setText(R.string.add_shop);
            }
        }
    }
}

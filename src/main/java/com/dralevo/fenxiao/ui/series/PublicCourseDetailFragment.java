/*
 * Shows one course's detail screen and its free preview. onAttach reads the course id and a
 * from-play flag from the hosting activity's intent. initData registers a playback listener on the
 * shared VodManager engine and asks the presenter to load the detail, and the presenter answers
 * through this view's callbacks (intro list, bottom bar, preview, error). The presenter's detail
 * entity is the shared state that the bottom buttons, click handling, playback callbacks and event
 * handling all read and change in place. A paid purchase goes out as a WeChat pay request and
 * comes back as a "wx_pay" event; onDestroy releases active playback and removes the listener.
 */
package com.dralevo.fenxiao.ui.series;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;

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
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CourseDetailInfoEntity;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.helper.AnalyticsHelper;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.player.VodPlayerListener;
import com.dralevo.fenxiao.player.base.EmptyVodPlayerListener;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.ui.series.adapter.CourseDetailAdapter;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.dralevo.fenxiao.ui.vod.VodVideoActivity;
import com.dralevo.fenxiao.widgets.CourseBuyBottomDialog;
import com.dralevo.fenxiao.widgets.CourseBuyTipDialog;
import com.dralevo.fenxiao.widgets.CourseShareDialog;
import com.dralevo.fenxiao.widgets.VideoControlView;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

import java.util.Map;

public class PublicCourseDetailFragment extends BaseFragment implements View.OnClickListener, SeriesDetailContract.CourseDetailView {

    @BindView(R.id.fl_container)
    FrameLayout mFlParent;
    @BindView(R.id.refresh_layout)
    SimpleRefreshLayout mSimpleRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.video_view)
    VideoControlView mVideoControlView;

    private TextView tvBuy, tvAddShop, tvDistribute;
    private View titleBar;

    private StateLayoutManager stateLayout;
    private CourseDetailAdapter adapter;

    /**
     * Non-null only while the purchase dialog is open, because its dismiss listener sets it back
     * to null; while it is open, another tap on the buy button does nothing.
     */
    CourseBuyBottomDialog payDialog;
    /**
     * Created and registered on the first paid buy tap and reused after that; onPayReqReceived
     * sends the pay request through this same instance.
     */
    IWXAPI wxApi;
    private CourseDetailPresenter presenter;

    /**
     * Set in onAttach and handed to the presenter through getCourseId; the shop add and remove
     * events are matched against it.
     */
    private String courseId;
    private boolean fromPlay;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recycler_refresh;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Kept in a field because the adapter, the click handler and the playback listener all
        // reach the loaded detail through getDetailEntity.
        presenter = new CourseDetailPresenter(this);
        return presenter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A missing from_play extra reads as false; a missing course_id leaves courseId null, and
        // that null is then what getCourseId returns.
        fromPlay = activity.getIntent().getBooleanExtra("from_play", false);
        courseId = activity.getIntent().getStringExtra("course_id");
    }

    @Override
    protected void initViews() {
        // Wraps the container so the screen can switch between the loading, success and error
        // states.
        stateLayout = new StateLayoutManager.StateLayoutBuilder(mFlParent).build();

        // Both pull gestures are off, so the list is filled only by the single load that initData
        // starts.
        mSimpleRefreshLayout.setPullDownEnable(false);
        mSimpleRefreshLayout.setPullUpEnable(false);

        adapter = new CourseDetailAdapter(getActivity(), presenter);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // The engine is shared with the player screens, so this listener stays registered until
        // onDestroy removes it.
        EngineLocator.getEngine().addPlaybackListener(vodListener);

        // The loading state stays up until the presenter calls either showBottomBar (success) or
        // showError.
        stateLayout.showState(StateLayoutManager.ViewState.LOADING);
        presenter.loadDetail();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public String getCourseId() {
        return courseId;
    }

    @Override
    public void showIntroList() {
        // The adapter was built with the presenter, so a redraw is enough to show the newly loaded
        // intro data.
        adapter.notifyDataSetChanged();
    }

    /**
     * True only after showCourseDetail has added FLAG_KEEP_SCREEN_ON, so onDestroy clears that
     * window flag only when this fragment set it.
     */
    private boolean keepScreenOn;

    @Override
    public void showBottomBar() {
        stateLayout.showState(StateLayoutManager.ViewState.SUCCESS);

        // The bottom tab lives in a ViewStub, so the three buttons exist only after this inflate;
        // onClick, showJoined and the shop events all depend on it.
        View stub = findView(rootView, R.id.view_stub_bottom_tab);
        View inflate = ((ViewStub) stub).inflate();

        tvDistribute = (TextView) inflate.findViewById(R.id.tv_distribute);
        tvBuy = (TextView) inflate.findViewById(R.id.tv_buy);
        tvAddShop = (TextView) inflate.findViewById(R.id.tv_add_shop);

        // Button texts come from the loaded detail and are filled in before the click listeners
        // are attached.
        updateBottomButtons();

        tvDistribute.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        tvAddShop.setOnClickListener(this);
    }

    @Override
    public void showError(String msg) {
        stateLayout.setErrorText(msg).showState(StateLayoutManager.ViewState.ERROR);
    }

    @Override
    public void showJoined() {
        // The flag is changed in place, so the adapter redraw and later clicks on the buy button
        // treat the course as owned without a reload.
        presenter.getDetailEntity().is_bought = true;
        if (mVideoControlView.getVisibility() == View.VISIBLE) {
            mVideoControlView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        tvBuy.setText(R.string.watch);
        VodManager vodManager = EngineLocator.getEngine();
        // Playback is released only when a session exists and media is actually playing; the state
        // is reset in either case.
        if (vodManager.hasSession() && vodManager.isMediaPlaying()) {
            vodManager.release();
        }
        vodManager.setState(0);
        ToastUtils.showShort(getContext(), "加入课程成功");
        // course_type 0 opens the audio player and any other value opens the video player, the
        // same split that onClick uses.
        if (presenter.getDetailEntity().course_info.course_type == 0) {
            VodAudioActivity.start(getActivity(), courseId, true);
        } else {
            VodVideoActivity.start(getActivity(), courseId, true);
        }
    }


    @Override
    public void showCourseDetail(CourseDetailInfoEntity.CourseDetailBean course_info) {
        // Plays the free preview inline. The player view is set up with the course title and
        // cover, and the engine opens a bean that holds only the course id and the free file
        // address.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        keepScreenOn = true;
        VodManager vodManager = EngineLocator.getEngine();
        mVideoControlView.setVisibility(View.VISIBLE);
        mVideoControlView.setVodManager(vodManager);
        mVideoControlView.setTitle(course_info.course_title);
        mVideoControlView.setVideoCover(course_info.course_url);
        mVideoControlView.showTitle(false);
        // The playback listener reacts only while the engine's current course id matches this
        // detail, and opening this bean makes them match.
        vodManager.setState(3);
        VodCourseBean courseBean = new VodCourseBean();
        courseBean.course_id = course_info.course_id;
        courseBean.file_path = course_info.free_file_address;
        vodManager.open(courseBean);
    }

    /**
     * The bought check wins over the status check: a sold-out course that is already bought still
     * shows the watch label. Example: a paid, unbought course with status 0 gets the income label,
     * an enabled buy button and the plain buy text.
     */
    private void updateBottomButtons() {
        CourseDetailInfoEntity detail = presenter.getDetailEntity();

        if (detail.course_info.charge_type == 0) {
            tvDistribute.setText(R.string.share);
        } else {
            // For a paid course the distribute button shows the distributor income, formatted to
            // two decimal places.
            tvDistribute.setText(getString(R.string.distribute_money, AppUtils.formatDecimal(detail.distributer_income, 2)));
        }

        if (detail.is_bought) {
            tvBuy.setText(R.string.watch);
        } else {
            // 未加入课程
            if (detail.course_info.status == 1) {
                tvBuy.setText(R.string.sold_out);
                // status 1 marks the course as sold out and disables buying; the enabled state is
                // set again only in the other not-bought branch.
                tvBuy.setEnabled(false);
            } else {
                tvBuy.setEnabled(true);
                if (detail.course_info.charge_type == 0) {
                    tvBuy.setText(R.string.free_add);
                } else {
                    tvBuy.setText(R.string.buy);
                }
            }
        }

        if (detail.is_join_shop) {
            tvAddShop.setText(R.string.added);
        } else {
            tvAddShop.setText(R.string.add_shop);
        }
    }

    /**
     * Every callback first checks that the detail has loaded and that the engine's current course
     * has this course id, so playback of other courses on the shared engine leaves this list
     * alone.
     */
    private VodPlayerListener vodListener = new EmptyVodPlayerListener() {
        @Override
        public boolean onError(int what, int extra) {
            CourseDetailInfoEntity detail = presenter.getDetailEntity();

            if (detail != null) {
                CourseDetailInfoEntity.CourseDetailBean course_info = detail.course_info;
                if (EngineLocator.getEngine().getCourse() != null && course_info != null
                        && course_info.course_id.equals(EngineLocator.getEngine().getCourse().course_id)) {
                    if (adapter != null) {
                        // On an error the adapter selection is set to -1, the same value onStart
                        // uses after a preview ends.
                        adapter.selectItem(-1);
                    }
                }
            }

            return super.onError(what, extra);
        }

        @Override
        public boolean onInfo(int what, int extra) {
            CourseDetailInfoEntity detail = presenter.getDetailEntity();

            if (detail != null) {
                CourseDetailInfoEntity.CourseDetailBean course_info = detail.course_info;
                if (EngineLocator.getEngine().getCourse() != null && course_info != null
                        && course_info.course_id.equals(EngineLocator.getEngine().getCourse().course_id)) {
                    if (adapter != null) {
                        // The player's info code is passed to the adapter unchanged as the item to
                        // select.
                        adapter.selectItem(what);
                    }
                }
            }

            return super.onInfo(what, extra);
        }

        @Override
        public void onStart() {
            super.onStart();

            CourseDetailInfoEntity detail = presenter.getDetailEntity();

            // Runs only for an unbought course. Here a playback start of this course is treated as
            // the end of the preview.
            if (detail != null && detail.is_bought == false) {
                CourseDetailInfoEntity.CourseDetailBean course_info = detail.course_info;
                if (EngineLocator.getEngine().getCourse() != null && course_info != null
                        && course_info.course_id.equals(EngineLocator.getEngine().getCourse().course_id)) {

                    // The wording depends on course_type, with 0 being the audio form.
                    String title = course_info.course_type == 0 ? "试听" : "试播";

                    // A paid course gets a buy-tip dialog with its id, title and price; a free
                    // course gets only a toast.
                    if (course_info.charge_type != 0) {
                        CourseBuyTipDialog dialog = new CourseBuyTipDialog(getActivity(),
                                title + "完毕", "您若想接着听讲，可以购买该课程", courseId, course_info.course_title,
                                course_info.course_price);
                        dialog.show();
                    } else {
                        ToastUtils.showShort(getContext(), title + "结束");
                    }

                    if (adapter != null) {
                        adapter.selectItem(-1);
                    }
                }
            }
        }
    };

    /**
     * The adapter selection is cleared only when active playback was released, but the inline
     * player is hidden either way.
     */
    public void stopPlayback() {
        VodManager vodManager = EngineLocator.getEngine();
        if (vodManager.hasSession() && vodManager.isMediaPlaying()) {
            vodManager.release();
            adapter.clearSelection();
        }
        if (mVideoControlView.getVisibility() == View.VISIBLE) {
            mVideoControlView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The activity's title bar is looked up the first time the screen turns landscape and then
        // cached; in portrait it is restored only if it was found before.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (titleBar == null) {
                titleBar = getActivity().findViewById(R.id.rl_title_bar);
            }
            titleBar.setVisibility(View.GONE);
        } else {
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes the click to the GrowingIO agent before any handling.
        VdsAgent.onClick(this, v);
        // Not null-checked: the buttons only exist after showBottomBar, which already needed the
        // loaded detail.
        CourseDetailInfoEntity detail = presenter.getDetailEntity();

        switch (v.getId()) {
            case R.id.tv_distribute:
                if (detail.course_info.status == 1) {
                    ToastUtils.showShortRes(getActivity(), R.string.course_sold_out);
                    return;
                }

                CourseShareDialog shareDialog = new CourseShareDialog(getContext(),
                        (float) detail.distributer_income,
                        detail.course_info.share_url, detail.course_info.lecturer_name,
                        detail.course_info.lecturer_title, detail.course_info.course_title,
                        detail.course_info.course_url, detail.course_info.charge_type, false);
                shareDialog.show();
                break;
            case R.id.tv_buy:
                // 已加入课程
                if (detail.is_bought || detail.course_info.is_join_course) {
                    if (fromPlay) {
                        getActivity().finish();
                        return;
                    }

                    if (detail.course_info.course_type == 0) {
                        VodAudioActivity.start(getActivity(), detail.course_info.course_id, true);
                    } else {
                        VodVideoActivity.start(getActivity(), detail.course_info.course_id, true);
                    }
                    return;
                }

                // 免费课程
                if (detail.course_info.charge_type == 0) {
                    // A free course is joined through the presenter while a progress dialog is
                    // shown.
                    showCancelableProgressDialog(getString(R.string.wait_moment), false);
                    presenter.joinFreeCourse();
                    return;
                }

                // 未加入课程
                if (payDialog == null) {
                    if (wxApi == null) {
                        wxApi = WXAPIFactory.createWXAPI(getActivity(), null);
                        wxApi.registerApp("YOUR_WECHAT_APP_ID");
                    }

                    // The purchase dialog opens only when WeChat is installed; otherwise there is
                    // only a toast and payDialog stays null.
                    boolean isInstalledWeChat = wxApi.isWXAppInstalled();

                    if (isInstalledWeChat) {
                        payDialog = new CourseBuyBottomDialog(getActivity(), detail.course_info.course_price,
                                view -> requestPay(detail));
                        payDialog.setOnDismissListener(dialog -> payDialog = null);
                        payDialog.show();
                    } else {
                        ToastUtils.showShortRes(getActivity(), R.string.install_we_chat_first);
                    }
                }

                break;

            case R.id.tv_add_shop:
                if (detail.course_info.status == 1) {
                    ToastUtils.showShortRes(getActivity(), R.string.course_sold_out);
                    return;
                }

                showWaitDialog();
                // Sends the opposite of the current shelf flag. The success callback never changes
                // is_join_shop: only the course_add_shop and course_remove_shop events in
                // onEventMainThread change it.
                ShareHelper.updateCourseShelf(courseId, !detail.is_join_shop, this::onShelfUpdated, this::onShelfUpdateFailed);
                break;
        }
    }

    void onShelfUpdated(BaseEntity entity) {
        dismissProgressDialog();
        // The server message is shown only when the reply reports failure.
        if (!entity.isSuccess()) {
            ToastUtils.showShort(getContext(), entity.msg);
        }
    }

    void onShelfUpdateFailed(Throwable throwable) {
        dismissProgressDialog();
        // A network failure shows the same message as a failed pay request.
        ToastUtils.showShort(getContext(), "当前网络不好，请重新加载");
    }

    void requestPay(CourseDetailInfoEntity detail) {
        showWaitDialog();
        // The price is stored in the static analytics field before the request is sent.
        AnalyticsHelper.payAmount = detail.course_info.course_price;
        ShareHelper.requestWxPay("0", detail.course_info.course_id, null, this::onPayReqReceived, this::onPayReqFailed);
    }

    void onPayReqReceived(PayReq req) {
        dismissProgressDialog();
        // A null request means no bill was created, so a failure toast is shown and nothing goes
        // to WeChat.
        if (req != null) {
            wxApi.sendReq(req);
        } else {
            ToastUtils.showShortRes(getContext(), R.string.get_bill_failed);
        }
        // The dialog is dismissed on both outcomes, and its dismiss listener then resets payDialog
        // to null.
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }

    void onPayReqFailed(Throwable throwable) {
        dismissProgressDialog();
        ToastUtils.showShort(getContext(), "当前网络不好，请重新加载");
    }

    public boolean handleBackPressed() {
        // Returns true when the inline player is visible and has taken the back press; otherwise
        // returns false so the host handles it.
        if (mVideoControlView.getVisibility() == View.VISIBLE) {
            mVideoControlView.onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        if ("wx_pay".equals(event.key)) {
            if ("wx_pay_success".equals(event.value)) {
                // Success triggers showJoined only when the order reference stored by
                // WXPayEntryActivity equals this course id, so payments for other courses are
                // ignored.
                if (presenter.getDetailEntity().course_info.course_id.equals(WXPayEntryActivity.orderSn)) {
                    showJoined();
                }
            }
        } else if ("course_add_shop".equals(event.key)) {
            // Shop events carry a map with a course_id entry; a match updates the flag and the
            // label without a reload.
            Map entity = (Map) cast(event.value);
            if (((String) entity.get("course_id")).equals(courseId)) {
                presenter.getDetailEntity().is_join_shop = true;
                tvAddShop.setText(R.string.added);
            }
        } else if ("course_remove_shop".equals(event.key)) {
            Map entityRemove = (Map) cast(event.value);
            if (((String) entityRemove.get("course_id")).equals(courseId)) {
                presenter.getDetailEntity().is_join_shop = false;
                tvAddShop.setText(R.string.add_shop);
            }
        }
    }

    @Override
    public void onDestroy() {
        VodManager vodManager = EngineLocator.getEngine();
        // The state is reset only when playback was active, while the listener is removed every
        // time.
        if (vodManager.hasSession() && vodManager.isMediaPlaying()) {
            vodManager.release();
            vodManager.setState(0);
        }
        vodManager.removePlaybackListener(vodListener);

        if (keepScreenOn) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        super.onDestroy();
    }
}

/*
 * Shows course posters in a paged ViewPager and loads them ten at a time through ApiProvider's
 * getCoursePosters call. loadPosters starts a fresh load at offset 0. onPageSelected asks for the
 * next page when the user nears the end. onSuccess replaces or appends to the shared posters list,
 * depending on the refreshing and loadingMore flags. A layout listener adjusts the pager's margins
 * so its aspect matches a fixed ratio, and a touch listener on the container forwards events to
 * the pager while briefly blocking poster clicks. updateEmptyView picks the empty-state message
 * from the list, the network and the userVisible flag.
 */
package com.dralevo.fenxiao.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.PosterTransformer;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.MainActivity;
import com.dralevo.fenxiao.adapter.PosterViewPageAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.PosterEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.helper2.CourseNavigator;

import java.util.List;

public class DiscoverFragment extends BaseFragment {
    RelativeLayout viewPagerContainer;
    ViewPager viewPager;
    PosterViewPageAdapter posterAdapter;
    private String[] bannerUrls = {"http://images.example/o_1b7b5o72n10ncb1h1gbiff5b5l9.png",
            "http://images.example/o_1b4j0kbts1264f9h13qo11qn1u6a9.png",
            "http://images.example/o_1b4l35r4g1r18281peghng172b9.jpg",
            "http://images.example/images/3a0b86bff1bab2d03baa6b260e578b50.png?w=1000&h=553",
            "http://images.example/o_1b5hg9tfc1qgs18j513ne1kbr1s8hk.png"};
    /** 没有更多数据 */
    private boolean noMoreData;
    /** 正在刷新 */
    private boolean refreshing;
    /** 正在加载更多 */
    private boolean loadingMore;
    /**
     * Replaced on refresh and appended to on load-more; set to null when a refresh fails or
     * returns nothing.
     */
    List<PosterEntity.PosterBean> posters;
    /**
     * Only message 1 is handled: it turns the adapter's clickEnabled flag back on after a touch
     * ends.
     */
    Handler handler;
    /** 滑动过 */
    private boolean pageScrolled;
    /** 最后一页状态 */
    private boolean lastPageReached;
    /**
     * Number of margin adjustments made by the layout listener; it stops listening once this
     * passes 1.
     */
    int layoutChangeCount;
    /**
     * Lets the anonymous page listener pass the fragment, rather than itself, as the request
     * callback.
     */
    DiscoverFragment self;

    @Override
    protected void initData() {
        self = this;
        titleBar.setLeftToSearch(true);
        titleBar.setDividerColor(Color.TRANSPARENT);
        titleBar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_title_search_black, 0, 0, 0);
        posterAdapter = new PosterViewPageAdapter(inflater, true);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        posterAdapter.clickEnabled = true; //重新开放点击
                        LogUtils.log("还原点击");
                        break;
                }
            }
        };
        // The first poster request starts here. onResume also calls loadPosters while the list is
        // empty, and the refreshing guard keeps the two from overlapping.
        loadPosters();
    }

    @Override
    protected void initListeners() {
        // Touches anywhere in the container, including the side margins the layout listener adds
        // around the pager, are forwarded to the pager so swiping works there too.
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                LogUtils.log("onTouch getAction:" + action);
                /** 手指放上 */
                if (action == MotionEvent.ACTION_DOWN) {
                    // A new touch cancels any pending re-enable, so clickEnabled stays false for
                    // the whole gesture; after release it is set back 500 ms later through message
                    // 1.
                    handler.removeMessages(1);
                    posterAdapter.clickEnabled = false; //停止点击
                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    //延迟恢复点击
                    handler.sendEmptyMessageDelayed(1, 500);
                }
                return viewPager.dispatchTouchEvent(event); //交给viewpager处理
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // reached is true only when at least ten posters are loaded and the page is among
                // the last three; with 10 posters that is positions 7, 8 and 9.
                boolean reached = false;
                if (posters != null && posters.size() >= 10 && position >= posters.size() - 3) { //第“8”张之后就算到达最后一张
                    reached = true;
                }
                // The block is skipped while moving between pages that are all in the last three,
                // so one arrival near the end asks for at most one more page. lastPageReached is
                // reset once the user leaves that zone.
                if (!lastPageReached || !reached) {
                    //滑动过的触发 并且 到了倒数第3个 , 就加载更多
                    if (pageScrolled && reached && !refreshing && !loadingMore) {
                        if (NetworkUtil.isNetworkAvailable()) {
                            LogUtils.log("noMore:" + noMoreData + "");
                            if (!noMoreData) {
                                loadingMore = true;
                                LogUtils.log("加载更多");
                                // The position field of the last loaded poster is the cursor for
                                // the next page of ten; because loadingMore is set, onSuccess
                                // appends the result.
                                long position1 = posters.get(posters.size() - 1).position;
                                ApiProvider.getCourseApi().getCoursePosters(self, null, position1, 10);
                            }
                        }
                    }
                    lastPageReached = reached;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll state change marks the pager as moved, which load-more in
                // onPageSelected requires.
                pageScrolled = true;
            }
        });
        posterAdapter.setListener(new PosterViewPageAdapter.PosterClickCallback() {
            @Override
            public void onPosterClick(int pos) {
                PosterEntity.PosterBean posterBean = posters.get(pos);
                // The poster is opened by its course_id; an is_series value of "1" is passed as
                // the series flag.
                CourseNavigator.openCourse(getActivity(), posterBean.course_id, false, "1".equals(posterBean.is_series), false);
            }
        });
        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // Once the activity is gone or finishing, the listener removes itself instead of
                // touching layout params.
                if (getActivity() == null || getActivity().isFinishing()) {
                    viewPager.removeOnLayoutChangeListener(this);
                    return;
                }
                MainActivity mainActivity = (MainActivity) getActivity();
                // Target width-to-height ratio the pager is fitted to; it is compared with the
                // pager's measured width divided by its height.
                final double picRate = 0.581532416502947;
                DisplayMetrics dm = DensityUtils.getDisplayMetrics(getActivity());
                // 12 dp in pixels, used to add extra top and bottom margin scaled by the ratio.
                final int margin = DensityUtils.dp2px(getActivity(), 12.0F);
                final int vpW = viewPager.getWidth();
                final int vpH = viewPager.getHeight();

                /**
                 * 相对于自身的比例
                 */
                final double rateVp = vpW * 1.0 / vpH;
                LogUtils.log("rateVp:" + rateVp + ",ratePic:" + picRate);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
                // Differences up to 0.008 are left alone and end the listening at once.
                if (Math.abs(picRate - rateVp) > 0.008) { //相差比较多就调整，小的就算了
                    if (picRate < rateVp) { //本身比较肥
                        LogUtils.log("图片较瘦,控件需要变窄 density:" + dm.density);
                        // When the pager is too wide for its height, the width is cut to height
                        // times the ratio and the surplus is split into equal side margins.
                        // Example: 1000 by 1200 px gives a ratio near 0.833, a new width of 697
                        // and 151 px added on each side; with a 36 px margin, topMar is
                        // (int)((61.9 - 36) / 2) = 12.
                        int vpWidth = (int) (vpH * picRate); //处理宽度
                        double detalMargin = (vpW - vpWidth) / 2.0;

                        LogUtils.log("detalMargin:" + detalMargin);
                        // Both side margins are set from the old left margin, so the right margin
                        // ends up equal to the left one.
                        marginLayoutParams.rightMargin = marginLayoutParams.leftMargin =
                                (int) (detalMargin + marginLayoutParams.leftMargin);
                        int topMar = (int) ((margin / picRate - margin) / 2.0);
                        marginLayoutParams.bottomMargin += topMar;
                        marginLayoutParams.topMargin += topMar;
                        viewPager.setLayoutParams(marginLayoutParams);
                        LogUtils.log("marginW:" + marginLayoutParams.rightMargin);
                    } else if (picRate > rateVp) {
                        LogUtils.log("图片较胖,控件需要变矮");
                        // When the pager is too tall, half the height beyond width divided by the
                        // ratio goes on top and on bottom, plus the same scaled 12 dp term.
                        // Example: 600 by 1200 px gives (1200 - 1031.8) / 2 = 84.1, plus 12, so 96
                        // px each.
                        int marginTop = (int) ((vpH - vpW / picRate) / 2.0
                                + (int) ((margin / picRate - margin) / 2.0));
                        marginLayoutParams.bottomMargin += marginTop;
                        marginLayoutParams.topMargin += marginTop;
                        viewPager.setLayoutParams(marginLayoutParams);
                        LogUtils.log("marginH:" + marginLayoutParams.topMargin);
                    }

                    // Each call adds to the current margins rather than setting them; the count
                    // limits this to two adjustments before the listener removes itself.
                    layoutChangeCount++;
                    if (layoutChangeCount > 1) { //调整两次后不再监听
                        viewPager.removeOnLayoutChangeListener(this);
                    }
                } else {
                    LogUtils.log("比例刚好，不处理");
                    viewPager.removeOnLayoutChangeListener(this);
                }
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty list means nothing is loaded yet or the last refresh failed, so a load starts
        // behind a wait dialog. Otherwise the list is given back to the adapter only if the
        // adapter holds none.
        if (ListUtils.isEmpty(posters)) {
            showWaitDialog();
            loadPosters();
        } else {
            if (posterAdapter.getPosters() == null) { //没有数据才设置
                posterAdapter.setPosters(posters);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initViews() {
        titleBar = (BaseTitleBar) findView(rootView, R.id.titlebar);
        viewPagerContainer = (RelativeLayout) findView(rootView, R.id.rl_vp_container);
        viewPager = (ViewPager) viewPagerContainer.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setPageTransformer(false, new PosterTransformer());
    }

    private void loadPosters() {
        // refreshing blocks overlapping refreshes. loadingMore and noMoreData are reset so the new
        // first page starts fresh, and userVisible, which updateEmptyView reads as the
        // server-error flag, is cleared.
        if (!refreshing) {
            refreshing = true;
            loadingMore = false;
            noMoreData = false;
            userVisible = false;
            // Offset 0 and page size 10; the 10 matches the checks in onSuccess and
            // onPageSelected.
            ApiProvider.getCourseApi().getCoursePosters(this, null, 0L, 10);
        }
    }

    @Override
    public void onSuccess(int requestCode, String remark, Object object) {
        super.onSuccess(requestCode, remark, object);
        onSuccess();
        // Only responses with request code 105 are handled, and their object is read as a
        // PosterEntity.
        if (requestCode == 105) {
            if (null != object) {
                PosterEntity dynamicEntity = (PosterEntity) object;
                if (dynamicEntity.isSuccess()) {
                    List<PosterEntity.PosterBean> poster_info_list = dynamicEntity.res_data.material_info_list;
                    if (poster_info_list != null && poster_info_list.size() > 0) {
                        // A refresh replaces the list and a load-more appends to it; a page
                        // shorter than ten means there is no more to fetch.
                        if (refreshing) {
                            posters = poster_info_list;
                        } else if (loadingMore) {
                            posters.addAll(poster_info_list);
                        }
                        if (poster_info_list.size() < 10) {
                            noMoreData = true;
                        }
                    } else {
                        // An empty page clears everything on refresh, but on load-more it only
                        // stops further paging and keeps what is shown.
                        if (refreshing) {
                            posters = null;
                            posterAdapter.setPosters((List<PosterEntity.PosterBean>) null);
                        } else if (loadingMore) {
                            noMoreData = true;
                        }
                    }
                } else {
                    // On an unsuccessful result, a refresh drops the list and a load-more stops
                    // paging; isServerError then decides which empty message is shown.
                    if (refreshing) {
                        posters = null;
                    } else if (loadingMore) {
                        noMoreData = true;
                    }
                    //记录是否为服务器错误
                    userVisible = dynamicEntity.isServerError();
                }
                // The adapter is updated after every parsed response but attached to the pager
                // only the first time.
                posterAdapter.setPosters(posters);

                if (viewPager.getAdapter() == null) {
                    viewPager.setAdapter(posterAdapter);
                }
            }

            // Both flags are cleared even when the response object is null, so later loads are not
            // blocked.
            refreshing = false;
            loadingMore = false;
            updateEmptyView();
        }
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        super.onFailure(requestCode, msg);
        refreshing = false;
        loadingMore = false;
        // A request failure is treated as a server error, which updateEmptyView shows when the
        // network is up and the list is empty.
        userVisible = true;
        onSuccess();
        updateEmptyView();
    }

    private void updateEmptyView() {
        // With no network the no-network message shows; with network, userVisible picks between
        // the server-error and no-data messages. A non-empty list hides the empty layout.
        if (ListUtils.isEmpty(posters)) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                if (userVisible) {
                    emptyIcon.setImageResource(R.mipmap.icon_empty_server_error);
                    emptyDescribe.setText("服务器出错，正在修复...");
                } else {
                    emptyIcon.setImageResource(R.mipmap.icon_empty_no_data);
                    emptyDescribe.setText("冷风徐来，空空如也~");
                }
            } else {
                emptyIcon.setImageResource(R.mipmap.icon_empty_no_net);
                emptyDescribe.setText("当前网络不好，请重新加载");
            }
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        // A network change reloads only when nothing is shown, the network is up and the view
        // exists.
        if ("net_change".equals(event.key)) {
            if (ListUtils.isEmpty(posters)) {
                if (NetworkUtil.isNetworkAvailable()) {
                    if (getView() != null) {
                        loadPosters();
                    }
                }
            }
        }
    }

}

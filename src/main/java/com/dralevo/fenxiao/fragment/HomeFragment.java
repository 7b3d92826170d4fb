/*
 * Shows a home screen with a banner header and a paged course list, refreshed by pull-down, on
 * resume, or on network-change events. refresh() fires a banner request and a first-page course
 * request through DataEngine, and onSuccess and onFailure tell the answers apart by type: 100
 * carries a BannerEntity and 101 a CourseEntity. The refreshing, loadingMore and noMoreData flags
 * are shared by the pull-to-refresh listener, the scroll listener and the callbacks. The listeners
 * check these flags so a pull-down refresh and a page load do not start together. Scrolling near
 * the bottom requests the next page of 10, using the last course's position as the cursor, and
 * updateEmptyView picks the placeholder after each callback.
 */
package com.dralevo.fenxiao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.CollectionUtil;
import com.dralevo.core.util.LogUtil;
import com.dralevo.core.util.NetUtil;
import com.dralevo.core.util.ScreenUtil;
import com.dralevo.core.util.StringUtil;
import com.dralevo.core.util.ToastUtil;
import com.dralevo.core.view.AutoSwipeRefreshLayout;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.core.view.CommonTitleBar;
import com.dralevo.core.view.FlyBanner;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.CourseDetailActivity;
import com.dralevo.fenxiao.activity.ShareGiftActivity;
import com.dralevo.fenxiao.activity.WebActivity;
import com.dralevo.fenxiao.adapter.CourseAdapter;
import com.dralevo.fenxiao.engine.DataEngine;
import com.dralevo.fenxiao.engine.entity.BannerEntity;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    ListView listView;
    /**
     * Footer with a loading label; it is added on the first page load and removed once noMoreData
     * is set.
     */
    View footerView; // 上拉加载更多

    LinearLayout bannerContainer;
    AutoSwipeRefreshLayout swipeRefreshLayout;
    CourseAdapter adapter;
    List<CourseBean> courseList;
    FlyBanner banner;
    BannerEntity bannerEntity;
    /**
     * Image URLs of the banner now shown; each new response is compared with it so an identical
     * list does not reset the banner, and it also decides the header and the empty view.
     */
    List<String> bannerUrls;

    /**
     * Wall-clock time of the last refresh(); it stays 0 until the first one, which makes onResume
     * refresh at once and makes refresh() start the spinner.
     */
    long lastRefreshTime;

    /**
     * Holds this fragment so the anonymous scroll listener can pass it as the callback target.
     */
    HomeFragment listener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMoreData;
    /**
     * True while the previous onScroll was already inside the bottom zone, so staying there does
     * not fire a new page request.
     */
    private boolean wasNearBottom;
    /**
     * Set by the first scroll-state change; until then onScroll never pages.
     */
    private boolean userScrolled;
    /**
     * 60000 ms; onResume uses five times this, 300000 ms, as its stale limit.
     */
    private final int autoRefreshInterval = 1 * 60 * 1000; // 自动刷新间隔：60s

    @Override
    protected View createView(ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        titleBar = (BaseTitleBar) findView(view, R.id.titlebar);
        listView = (ListView) findView(view, R.id.listview);
        footerView = inflater.inflate(R.layout.footer_home, null);
        ((TextView) footerView.findViewById(R.id.tv_footer_content)).setText("正在加载...");
        swipeRefreshLayout = (AutoSwipeRefreshLayout) findView(view, R.id.srl_refresh);
        FragmentActivity activity = getActivity();
        bannerContainer = new LinearLayout(getActivity());
        banner = new FlyBanner(activity);
        DisplayMetrics dm = ScreenUtil.getDisplayMetrics(activity);
        // 16:9 height from the screen width: for example, 1080 px wide gives 1080*9/16.0 = 607.5,
        // truncated to 607.
        int bannerHeight = (int) (dm.widthPixels * 9 / 16.0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, bannerHeight);
        banner.setLayoutParams(layoutParams);
        banner.setScrollView(swipeRefreshLayout);
        // The banner sits in a plain container so that the container alone can be added or removed
        // as the list header.
        bannerContainer.addView(banner);
        return view;
    }

    @Override
    protected void initData() {
        listener = this;
        titleBar.setLeftToMessage(true);
        titleBar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_title_message, 0, 0, 0);
        adapter = new CourseAdapter(getActivity(), null, 0);
        // The header is added before setAdapter, because older platform versions reject headers
        // added after an adapter is set.
        listView.addHeaderView(bannerContainer);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // 点击广告banner
        banner.setOnItemClickListener(new FlyBanner.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // pos indexes the entity list, which is replaced together with bannerUrls so the
                // two stay in step; unknown types fall through with no action.
                BannerEntity.BannerBean bean = bannerEntity.res_data.carousel_info_list.get(pos);
                if ("course".equals(bean.type)) { // 课程
                    CourseDetailActivity.start(getActivity(), bean.link_to);
                } else if ("web".equals(bean.type)) { // 网页
                    WebActivity.start(getActivity(), bean.link_to, bean.carousel_title);
                } else if ("join".equals(bean.type)) { // 转发免费报名
                    Intent intent = new Intent(getActivity(), ShareGiftActivity.class);
                    // The title extra is passed only when it is non-empty.
                    if (!StringUtil.isEmpty(bean.carousel_title)) {
                        intent.putExtra("title", bean.carousel_title);
                    }
                    startActivity(intent);
                }
            }
        });
        // 点击内容
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through the parent's adapter so the position counts the header; header and
                // footer rows give non-CourseBean items and are ignored.
                Object obj = parent.getAdapter().getItem(position);
                if (obj instanceof CourseBean) {
                    CourseBean bean = (CourseBean) obj;
                    // 打开课程详情
                    CourseDetailActivity.start(getActivity(), bean.course_id);
                }
            }
        });
        // 滑动到底部，加载更多
        listView.setOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulls within 3 s of the last refresh are dropped; Math.abs keeps a clock set
                // backwards from blocking refreshes indefinitely.
                if (Math.abs(System.currentTimeMillis() - lastRefreshTime) < 3 * 1000) {
                    LogUtil.log("刷新间隔太短");
                    swipeRefreshLayout.setRefreshing(false);
                } else if (!refreshing && !loadingMore) {
                    if (NetUtil.isConnected()) {
                        refresh();
                    } else {
                        ToastUtil.showNetworkError();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    LogUtil.log("正在刷新或加载更多");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        banner.startAutoPlay();
        // 刷新
        long currentTimeMillis = Math.abs(System.currentTimeMillis() - lastRefreshTime);
        // The first resume sees lastRefreshTime 0, so the gap is huge and a refresh runs; later, a
        // 45 s gap refreshes only if the list is empty, otherwise nothing runs until 300 s have
        // passed.
        if (currentTimeMillis > autoRefreshInterval * 5 || (currentTimeMillis > 30 * 1000
                && CollectionUtil.isEmpty(courseList))) { // 超过5分钟 或者 超过30秒并且当前课程列表为空，自动刷新
            refresh();
        }
        LogUtil.log("isPerformRedPointState>>>>" + SPEngine.getSPEngine().getUserInfo().isEmailRedPointState());
        // The red point follows the flag stored in user info on each resume; this is the only
        // place here that turns it off.
        if (SPEngine.getSPEngine().getUserInfo().isEmailRedPointState()) {
            ((CommonTitleBar) titleBar).setRedPointShow(true);
        } else {
            ((CommonTitleBar) titleBar).setRedPointShow(false);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.stopAutoPlay();
    }

    /**
     * Guarded by refreshing, so repeated calls while a first page is pending do nothing.
     */
    private void refresh() {
        if (!refreshing) {
            refreshing = true;
            // Clears the page state so the response is treated as a first page and paging can
            // start again.
            loadingMore = false;
            noMoreData = false;
            serverError = false;
            if (lastRefreshTime == 0) { // 第一次 自动刷新
                // Only the very first refresh starts the spinner here; later automatic refreshes
                // show none unless a pull started them.
                swipeRefreshLayout.autoRefresh();
            }
            lastRefreshTime = System.currentTimeMillis();
            DataEngine.getInstance().requestBanner(this);
            // First page: cursor 0, size 10; the 10 matches the short-page check in onSuccess.
            DataEngine.getInstance().requestCourseList(this, 0, 0L, 10);
        }
    }

    @Override
    public void onSuccess(int type, String msg, Object data) {
        super.onSuccess(type, msg, data);
        if (100 == type) {
            if (data != null) {
                BannerEntity tempEntity = (BannerEntity) data;
                // A failed or list-less banner response keeps the banners already shown.
                if (tempEntity.isSuccess() && tempEntity.res_data.carousel_info_list != null) { // 要有banner才有必要显示
                    List<String> tempList = new ArrayList<>();
                    for (BannerEntity.BannerBean bean : tempEntity.res_data.carousel_info_list) {
                        tempList.add(bean.carousel_img);
                    }
                    if (bannerUrls != null) { // 原来有
                        // An identical URL list skips setImagesUrl so the banner is not reset on
                        // every refresh.
                        if (CollectionUtil.isEqual(tempList, bannerUrls)) {
                            LogUtil.log("相等的Banner，不用重置");
                        } else {
                            banner.setImagesUrl(tempList);
                            bannerEntity = tempEntity;
                            bannerUrls = tempList;
                        }
                    } else {
                        banner.setImagesUrl(tempList);
                        bannerEntity = tempEntity;
                        bannerUrls = tempList;
                    }
                }
                // Hides the banner when nothing is cached, and otherwise re-adds the header if
                // onFailure removed it.
                if (CollectionUtil.isEmpty(bannerUrls)) {
                    this.banner.setVisibility(View.GONE);
                } else {
                    this.banner.setVisibility(View.VISIBLE);
                    if (listView.getHeaderViewsCount() == 0) {
                        listView.addHeaderView(bannerContainer);
                    }
                }
            }
        } else if (101 == type) {
            // Any course response ends the pull spinner.
            swipeRefreshLayout.setRefreshing(false);
            if (data != null) {
                CourseEntity entity = (CourseEntity) data;
                if (entity.isSuccess()) { // 服务器返回成功
                    List<CourseBean> tempList = entity.res_data.course_info_list;
                    if (tempList != null && tempList.size() > 0) {
                        // refreshing replaces the list and loadingMore appends to it; since
                        // refresh() clears loadingMore, a refresh wins.
                        if (refreshing) {
                            courseList = tempList;
                        } else if (loadingMore) {
                            courseList.addAll(tempList);
                        }
                        // A short page ends paging: for example, 7 items against a page size of 10
                        // sets noMoreData.
                        if (tempList.size() < 10) {
                            noMoreData = true;
                        }
                    } else { // 数据为空
                        if (refreshing) { // 刷新
                            courseList = null;
                            // An empty first page clears the list and scrolls back to the top.
                            listView.setSelection(0);
                        } else if (loadingMore) { // 加载更多
                            noMoreData = true;
                        }
                    }
                } else { // 服务器返回失败
                    if (refreshing) { // 刷新
                        courseList = null;
                    } else if (loadingMore) { // 加载更多
                        noMoreData = true;
                    }
                    // updateEmptyView reads serverError to choose the server-error placeholder.
                    serverError = entity.isServerError();
                }
                // Runs for every non-null response, including a null courseList after a failed or
                // empty refresh.
                adapter.setData(courseList);
            }
            // Both flags are cleared even when data is null, so later pulls and scrolls are not
            // locked out.
            refreshing = false;
            loadingMore = false;
            // Once removed, the footer comes back only through the next page load in onScroll.
            if (noMoreData) { // 移除上拉加载更多logo
                LogUtil.log("移除footer");
                LogUtil.log("listview.getFooterViewsCount:" + listView.getFooterViewsCount());
                listView.removeFooterView(footerView);
            }
        }
        updateEmptyView();
    }

    @Override
    public void onFailure(int type, String errMsg) {
        super.onFailure(type, errMsg);
        // Any failure, banner or course, marks serverError for the placeholder.
        serverError = true;
        if (101 == type) {
            // Clears the flags the listeners check, so the user can retry.
            refreshing = false;
            loadingMore = false;
            swipeRefreshLayout.setRefreshing(false);
        } else if (100 == type) {
            // On a banner failure, cached banners stay visible; with none cached, the header
            // container is dropped.
            if (CollectionUtil.isEmpty(bannerUrls)) {
                if (listView.getHeaderViewsCount() > 0) {
                    listView.removeHeaderView(bannerContainer);
                }
            } else {
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(bannerContainer);
                }
            }
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The placeholder shows only when both courses and banners are empty, and no network takes
        // priority over serverError in the message.
        if (CollectionUtil.isEmpty(courseList) && CollectionUtil.isEmpty(bannerUrls)) {
            emptyView.setVisibility(View.VISIBLE);
            if (NetUtil.isConnected()) {
                if (serverError) {
                    emptyImageView.setImageResource(R.mipmap.icon_empty_server_error);
                    emptyTextView.setText("服务器出错，正在修复...");
                } else {
                    emptyImageView.setImageResource(R.mipmap.icon_empty_no_data);
                    emptyTextView.setText("冷风徐来，空空如也~");
                }
            } else {
                emptyImageView.setImageResource(R.mipmap.icon_empty_no_net);
                emptyTextView.setText("当前网络不好，请重新加载");
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread receives events on
        // the main thread for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(EventEntity entity) {
        if ("net_change".equals(entity.key)) {
            // On a network change, refresh only if the banner or the courses are missing, the
            // network is connected, and the fragment's view exists.
            if ((bannerEntity == null || CollectionUtil.isEmpty(courseList))
                    && NetUtil.isConnected() && getView() != null) {
                refresh();
            }
        }
        // A message-tip event lights the title bar red point until the next onResume reads the
        // stored flag.
        if ("msg_tip".equals(entity.key)) {
            ((CommonTitleBar) titleBar).setRedPointShow(true);
        }
    }

    private String[] bannerImageUrls = {
            "http://images.example/o_1b7b5o72n10ncb1h1gbiff5b5l9.png",
            "http://images.example/o_1b4j0kbts1264f9h13qo11qn1u6a9.png",
            "http://images.example/o_1b4l35r4g1r18281peghng172b9.jpg",
            "http://images.example/images/3a0b86bff1bab2d03baa6b260e578b50.png?w=1000&h=553",
            "http://images.example/o_1b5hg9tfc1qgs18j513ne1kbr1s8hk.png"
    };

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // Any state change, including the first touch, enables paging in onScroll.
            userScrolled = true;
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // firstVisibleItem 0 means the banner header is on screen; autoplay runs only then,
            // and is not restarted while the banner reports scroll state 1.
            if (firstVisibleItem < 1) { // listView滚动到第一项时，开启自动播放
                if (!banner.isAutoPlaying()) {
                    if (banner.getScrollState() != 1) {
                        banner.startAutoPlay();
                    }
                }
            } else { // listView第一项不可见时停止自动播放,节约cpu
                if (banner.isAutoPlaying()) {
                    banner.stopAutoPlay();
                }
            }
            if (userScrolled) {
                // Near-bottom zone: at least 10 rows, with the last visible row within two of the
                // end; for example, 12 total with first 7 and 3 visible gives 10 >= 10, so it
                // loads.
                boolean loadMore = totalItemCount >= 10 && (firstVisibleItem + visibleItemCount >= totalItemCount - 2);
                // Staying in the zone returns early; only leaving and re-entering it fires another
                // request.
                if (wasNearBottom && loadMore) {
                    return;
                }
                wasNearBottom = loadMore;
                if (userScrolled && loadMore && !refreshing && !loadingMore) {
                    if (NetUtil.isConnected() && !noMoreData) {
                        // Set before the request so that further scrolls and pulls wait for its
                        // answer.
                        loadingMore = true;
                        LogUtil.log("加载更多");
                        if (listView.getFooterViewsCount() == 0) {
                            LogUtil.log("增加footer");
                            listView.addFooterView(footerView);
                        }
                        LogUtil.log("listview.getFooterViewsCount:" + listView.getFooterViewsCount());
                        // The cursor for the next page is the position field of the last loaded
                        // course.
                        long nextId = courseList.get(courseList.size() - 1).position;
                        // Passes listener rather than this, because this here is the scroll
                        // listener.
                        DataEngine.getInstance().requestCourseList(listener, 0, nextId, 10);
                    }
                }
            }
        }
    };
}

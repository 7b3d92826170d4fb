/*
 * Lists the user's courses a page of 20 at a time. initData reads the stored ids of series with
 * updates, sets up the adapter and asks for the first page. Responses arrive in onSuccess with
 * flag 5, where the refreshing and loadingMore flags decide whether the page replaces courseList
 * or is appended to it. The scroll listener asks for the next page near the bottom, using the last
 * course_id as the cursor. A tap clears that course's update mark and opens a series, audio or
 * video screen. A "series_course_new" event reloads the marks.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.gson.GsonUtils;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.MyCourseAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.ui.series.SubscribeSeriesActivity;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.dralevo.fenxiao.ui.vod.VodVideoActivity;

import java.util.List;

public class MyCourseActivity extends BaseActivity {

    LinearLayout rootLayout;
    ListView listView;

    MyCourseAdapter courseAdapter;
    MyCourseActivity self;
    /**
     * Stays null until the first page arrives, and goes back to null when a refresh returns
     * nothing or fails; the click handler and the scroll listener index into it.
     */
    List<CourseBean> courseList;
    /**
     * Course ids that still show an update mark, parsed from JSON kept in the stored user info;
     * stays null if parsing throws.
     */
    List<String> seriesUpdateList;

    private boolean noMore;//是否没有更多数据
    private boolean refreshing;//是否正在刷新
    private boolean loadingMore;//是否正在加载数据
    private boolean userScrolling;//是否用户手势滚动
    /**
     * Holds the previous bottom state, so a load is started once per arrival at the bottom rather
     * than on every scroll callback while there.
     */
    private boolean atBottom;//是否滚动到底部

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_list;
    }

    @Override
    protected void initViews() {
        rootLayout = (LinearLayout) findView(R.id.ll_root);
        titleBar = (BaseTitleBar) findView(R.id.titlebar);
        listView = (ListView) findView(R.id.listview);
    }

    @Override
    protected void initData() {
        try {
            Gson gson = new Gson();
            seriesUpdateList = gson.fromJson(SPEngine.getSPEngine().getUserInfo().getSeries_update_list(), new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            // A parse failure is swallowed, so the adapter gets a null list and shows no update
            // marks.
            e.printStackTrace();
        }

        self = this;
        titleBar.setTitleText("我的课程");

        rootLayout.setBackgroundColor(Color.WHITE);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        courseAdapter = new MyCourseAdapter(self, null);
        courseAdapter.setSeriesUpdateList(seriesUpdateList);
        listView.setAdapter(courseAdapter);

        // courseList has not been loaded yet here, so the list starts empty.
        courseAdapter.setItems(courseList);

        // Tells onSuccess to replace the list rather than append to it.
        refreshing = true;
        showWaitDialog();
        // The first page uses "0" as the cursor; later pages pass the last course_id instead, from
        // the scroll listener.
        ApiProvider.getUserApi().getMyCourses(this, String.valueOf(0), 20);
    }

    @Override
    protected void initListeners() {
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(MyCourseItemClickListener.create(this));
    }

    /**
     * Clears the mark in memory, in stored user info and in the adapter, then opens the series
     * page when is_series is "1", the audio player when course_type is 0, and the video player
     * otherwise.
     */
    void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
            CourseBean bean = courseList.get(position);
            //点击后清除该课程的更新标记
            if (seriesUpdateList != null && seriesUpdateList.size() > 0 && seriesUpdateList.contains(bean.course_id)) {
                seriesUpdateList.remove(bean.course_id);
                // Persisting the list keeps the mark cleared, because initData and the event
                // handler read it back from here.
                SPEngine.getSPEngine().getUserInfo().setSeries_update_list(GsonUtils.toJson(seriesUpdateList));
                courseAdapter.setSeriesUpdateList(seriesUpdateList);
                courseAdapter.notifyDataSetChanged();
            }
            if ("1".equals(bean.is_series)) {
                Intent intent = new Intent(this, SubscribeSeriesActivity.class);
                intent.putExtra("course_id", courseList.get(position).course_id);
                startActivity(intent);
            } else if (bean.course_type == 0) {
                VodAudioActivity.start(self, bean.course_id, false);
            } else {
                VodVideoActivity.start(self, bean.course_id, false);
            }
    }

    @Override
    public void onSuccess(int flag, String msg, Object entity) {
        super.onSuccess(flag, msg, entity);
        onSuccess();
        switch (flag) {
            case 5://课程列表
                CourseEntity courseEntity = (CourseEntity) entity;
                if (courseEntity.isSuccess()) {
                    List<CourseBean> courses = courseEntity.res_data.course_info_list;
                    if (courses != null && courses.size() > 0) {
                        // For example, a first page of 20 becomes courseList; if a later page
                        // returns 7, the list grows to 27 and noMore is set because 7 is less than
                        // 20.
                        if (refreshing) {
                            courseList = courses;
                        } else if (loadingMore) {
                            courseList.addAll(courses);
                        }
                        // A page shorter than the page size means there is nothing more to fetch.
                        if (courses.size() < 20) {
                            noMore = true;
                        }

                    } else {
                        // An empty refresh clears the list and scrolls back to the top; an empty
                        // page while loading more only stops further loads.
                        if (refreshing) {
                            courseList = null;
                            //滚到顶部
                            listView.setSelection(0);
                        } else if (loadingMore) {
                            noMore = true;
                        }

                    }
                } else {
                    if (refreshing) {
                        courseList = null;
                    } else if (loadingMore) {
                        noMore = true;
                    }
                    // Picks the server-error empty state in updateEmptyView.
                    fullScreen = courseEntity.isServerError();
                }

                // Both flags are cleared after every response, so the scroll listener can send the
                // next request.
                courseAdapter.setItems(courseList);
                refreshing = false;
                loadingMore = false;

                updateEmptyView();
                break;

            default:
                break;

        }
    }

    @Override
    public void onFailure(int flag, String error) {
        // Clearing both flags lets a later scroll retry; fullScreen set to true makes the empty
        // view show the server-error state when the network is up.
        super.onFailure(flag, error);
        refreshing = false;
        loadingMore = false;

        onSuccess();
        fullScreen = true;
        updateEmptyView();

    }

    /**
     * The empty view appears only when the list is empty. It shows no network when offline, a
     * server error when fullScreen is set, and no data otherwise.
     */
    private void updateEmptyView() {
        if (ListUtils.isEmpty(courseList)) {
            emptyLayout.setVisibility(View.VISIBLE);
            if (NetworkUtil.isNetworkAvailable()) {
                if (fullScreen) {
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

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Set on any scroll state change and never reset, so onScroll calls before the first
            // gesture, such as those made while the list is being laid out, do nothing.
            userScrolling = true;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //手势滚动时才加载下一页
            if (userScrolling) {
                // True when the last visible row is within 5 of the end; for example, with 20
                // items, first 12 and 3 visible gives 15 >= 15.
                boolean begin = firstVisibleItem + visibleItemCount >= totalItemCount - 5;
                // Needs at least 20 items, so a first page shorter than a full page never starts a
                // load-more.
                boolean bottom = totalItemCount >= 20 && begin;

                if (!atBottom || !bottom) {//非连续触底

                    if (bottom && !refreshing && !loadingMore && NetworkUtil.isNetworkAvailable()) {
                        LogUtils.log("noMore:" + noMore);
                        if (!noMore) {
                            loadingMore = true;
                            LogUtils.log("加载更多");
                            // The next page is keyed by the last loaded course id.
                            String lastPos = courseList.get(courseList.size() - 1).course_id;
                            ApiProvider.getUserApi().getMyCourses(self, lastPos, 20);
                        }
                    }
                    atBottom = bottom;

                }
            }
        }
    };

    @Override
    public void onEventMainThread(EventEntity event) {
        super.onEventMainThread(event);
        String key = event.key;
        // Reloads the marks from stored user info, redraws the list and clears the stored
        // series_update flag.
        if ("series_course_new".equals(key)) {
            try {
                Gson gson = new Gson();
                seriesUpdateList = gson.fromJson(SPEngine.getSPEngine().getUserInfo().getSeries_update_list(), new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Guards against the event arriving before initData has created the adapter.
            if (courseAdapter != null) {
                courseAdapter.setSeriesUpdateList(seriesUpdateList);
                courseAdapter.notifyDataSetChanged();
            }
            SPEngine.getSPEngine().getUserInfo().setSeries_update(false);
        }
    }
}

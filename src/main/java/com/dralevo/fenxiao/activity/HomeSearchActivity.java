/*
 * Runs a keyword course search and pages through the results as the user scrolls to the bottom of
 * the list. A search action from the keyboard sets searching, URL-encodes the trimmed text and
 * asks for the first 20 results. The scroll listener sets loadingMore and requests the next 20,
 * using the last loaded course's up_update_time and position as the cursor. Both kinds of request
 * return through onSuccess or onFailure, which use the two flags to decide whether to replace or
 * extend courseList and then clear both. Event-bus messages mark matching courses as bought.
 */
package com.dralevo.fenxiao.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.util.ViewUtil;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.util.StringUtils;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.CourseSearchAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 功能: 课程搜索页面
 */
public class HomeSearchActivity extends BaseActivity implements View.OnClickListener {

    TextView cancelButton;
    EditText searchInput;
    ListView listView;
    HomeSearchActivity activity;
    View footerView;
    CourseSearchAdapter adapter;

    /**
     * Null until the first search returns results; a new search replaces it, paging extends it in
     * place, and it goes back to null when a search finds nothing or the response is not a
     * success.
     */
    List<CourseBean> courseList;

    /**
     * searching and loadingMore tell onSuccess which request a response belongs to; both are
     * cleared on every response and every failure.
     */
    private boolean searching;
    private boolean userScrolled;
    /**
     * The near-bottom state from the previous onScroll; together with the early return below it
     * makes paging fire once on entering the bottom zone rather than on every scroll event while
     * there.
     */
    private boolean lastNearBottom;
    private boolean loadingMore;
    String keyword;

    /**
     * Set when a page returns fewer than 20 items or none; it blocks further paging until the next
     * search resets it.
     */
    private boolean noMoreData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findView(R.id.listview);
        cancelButton = (TextView) findView(R.id.tv_cancel);
        searchInput = (EditText) findView(R.id.et_input);
        footerView = getLayoutInflater().inflate(R.layout.footer_home, null);
        TextView footerContent = (TextView) footerView.findViewById(R.id.tv_footer_content);
        footerContent.setText("正在加载...");
        // On older Android versions a ListView footer can only be added before setAdapter, so it
        // is added here and removed in initData until paging needs it.
        listView.addFooterView(footerView);
    }

    @Override
    protected void initData() {
        activity = this;
        adapter = new CourseSearchAdapter(this, courseList);
        listView.setAdapter(adapter);
        // Hidden until the scroll listener adds it back for a page load.
        listView.removeFooterView(footerView);
    }

    @Override
    protected void initListeners() {
        cancelButton.setOnClickListener(this);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers the Enter key and IME_ACTION_SEARCH covers the keyboard's search
                // action; both start a search.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String inputKey = searchInput.getText().toString().trim();
                    if (TextUtils.isEmpty(inputKey)) {
                        ToastUtils.showShort(activity, "不能输入空字符");
                    } else if (!AppUtils.containsIllegalChars(inputKey, "不能输入特殊符\u53F7\u53ca\u8868情")) {
                        searching = true;
                        noMoreData = false;
                        try {
                            // If encoding throws, inputKey stays as the raw trimmed text. Encoding
                            // happens before keyword is stored, so paging requests reuse the
                            // encoded form.
                            inputKey = URLEncoder.encode(inputKey, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        keyword = inputKey;
                        // The first page sends cursor "0" and position 0 with a page size of 20;
                        // later page requests pass the last course's values in these slots.
                        ApiProvider.getCourseApi().searchCourses(activity, inputKey, String.valueOf(0), 0L, 20L);
                    }
                }
                // Returning true consumes every editor action, including ones that start no
                // search.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof CourseBean) {
                    CourseBean bean = (CourseBean) item;
                    CourseNavigator.openCourse(view.getContext(), bean.course_id, false, "1".equals(bean.is_series), "1".equals(bean.is_bought));
                }
            }
        });
        listView.setOnScrollListener(scrollListener);
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any scroll state change enables the paging checks and hides the keyboard; before the
            // first one, onScroll calls are ignored.
            userScrolled = true;
            ViewUtil.hideSoftInput(searchInput);
        }

        @Override
        public void onScroll(AbsListView view,
                             int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (userScrolled) {
                // Example: with 20 rows, showing the rows from index 12 gives 12 + 8 = 20 >= 18,
                // so the list counts as near the bottom. A list with fewer than 10 items never
                // pages, and totalItemCount includes the footer while it is attached.
                boolean nearBottom = totalItemCount >= 10
                        && firstVisibleItem + visibleItemCount >= totalItemCount - 2;
                if (lastNearBottom && nearBottom) {
                    return;
                }

                // Skipped while any request is running, when offline, or after the last page.
                if (userScrolled && nearBottom && !searching && !loadingMore && NetworkUtil.isNetworkAvailable() && !noMoreData) {
                    loadingMore = true;
                    // The footer may have been removed after the previous page or a failure, so it
                    // is added back only when absent, which avoids duplicates.
                    int footerViewsCount = listView.getFooterViewsCount();
                    if (footerViewsCount == 0) {
                        listView.addFooterView(footerView);
                    }

                    // The last loaded course supplies the cursor values sent with the next
                    // request.
                    CourseBean lastCourse = courseList.get(courseList.size() - 1);
                    ApiProvider.getCourseApi().searchCourses(activity, keyword, lastCourse.up_update_time, lastCourse.position, 20L);
                }

                // Recorded even when no request was made, so the next event compares against this
                // one.
                lastNearBottom = nearBottom;
            }
        }
    };

    @Override
    public void onSuccess(int stepId, String apiId, Object result) {
        super.onSuccess(stepId, apiId, result);
        onSuccess();
        if (result != null) {
            CourseEntity courseEntity = (CourseEntity) result;
            if (courseEntity.isSuccess()) {
                List<CourseBean> courseList1 = courseEntity.res_data.course_info_list;
                if (courseList1 != null && courseList1.size() > 0) {
                    if (searching) {
                        courseList = courseList1;
                        // Only a result set of more than four rows hides the keyboard.
                        if (courseList1.size() > 4) {
                            ViewUtil.hideSoftInput(searchInput);
                        }
                    } else if (loadingMore) {
                        // addAll extends courseList in place, so later pages append to the list
                        // taken from the first response.
                        courseList.addAll(courseList1);
                    }

                    // A page shorter than 20 is taken as the last one; for example, 13 results
                    // stops further paging.
                    if (courseList1.size() < 20) {
                        noMoreData = true;
                    }
                } else {
                    if (searching) {
                        courseList = null;
                        // Scrolls back to the top so an empty result does not leave the list at an
                        // old scroll offset.
                        listView.setSelection(0);
                    } else if (loadingMore) {
                        noMoreData = true;
                    }
                }
            } else {
                if (searching) {
                    courseList = null;
                } else if (loadingMore) {
                    noMoreData = true;
                }

                // fullScreen is inherited; here it becomes true only when the entity reports a
                // server error, and updateEmptyView uses it to pick the server-error message.
                fullScreen = courseEntity.isServerError();
            }

            // Called for every non-null result, so the list redraws even when a search cleared
            // courseList to null.
            adapter.setItems(courseList);
        }

        searching = false;
        loadingMore = false;
        // The footer is removed only when paging is over; otherwise it stays attached for the next
        // page.
        if (noMoreData) {
            listView.removeFooterView(footerView);
        }

        updateEmptyView();
    }

    @Override
    public void onFailure(int stepId, String apiId) {
        super.onFailure(stepId, apiId);
        onSuccess();
        searching = false;
        loadingMore = false;
        // Any failure selects the server-error message in updateEmptyView, unless the network is
        // unavailable, which updateEmptyView checks first.
        fullScreen = true;
        listView.removeFooterView(footerView);

        updateEmptyView();
    }

    private void updateEmptyView() {
        // Network availability wins over fullScreen: when offline, the no-network message shows
        // whatever caused the empty list.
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

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        finish();
    }

    @Override
    public void onEventMainThread(EventEntity eventEntity) {
        super.onEventMainThread(eventEntity);
        // Both cases set is_bought on matching rows in courseList, so a later tap passes true as
        // the bought flag to openCourse; other keys are ignored here.
        switch (eventEntity.key) {
            case "join_series":
                String courseId = (String) eventEntity.value;
                markCourseBought(courseId);
                break;
            case "wx_pay":
                if ("wx_pay_success".equals(eventEntity.value)) {
                    // The static orderSn is compared with each course_id, so a course is marked
                    // only if that value equals its id.
                    markCourseBought(WXPayEntryActivity.orderSn);
                }
                break;
        }
    }

    /**
     * Every course with an equal id is marked, duplicates included; a null or empty list makes
     * this do nothing.
     */
    void markCourseBought(String courseId) {
        if (this.courseList != null && this.courseList.size() > 0) {
            for (CourseBean course : this.courseList) {
                if (courseId.equals(course.course_id)) {
                    course.is_bought = "1";
                }
            }
        }
    }
}

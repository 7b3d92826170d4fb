/*
 * Shows the shop's courses in a paged list of ten per request, with a loading footer and an
 * empty-state panel. initData sends the first request with cursor "0" and sets refreshing. The
 * scroll listener sends each later request with the last loaded course_id as cursor and sets
 * loadingMore. onSuccess for action 202 replaces or extends courseList according to whichever flag
 * is set, then clears both. noMoreData, set by a short or failed page while paging, stops further
 * loads and drops the footer. Add and remove events update each matching course's is_join_shop in
 * place.
 */
package com.dralevo.fenxiao.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.view.BaseTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.ShopCourseAdapter;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.List;
import java.util.Map;

public class ShopCourseListActivity extends BaseActivity {
	
	ShopCourseListActivity activity;
	ListView listView;
	
	View footerView;
	
	ShopCourseAdapter courseAdapter;
	
	List<CourseBean> courseList;
	
	/**
	 * Set while a next-page request is in flight; the scroll listener starts no other request
	 * while this or refreshing is true.
	 */
	private boolean loadingMore;
	
	private boolean refreshing;
	
	/**
	 * Only onSuccess sets this and nothing here clears it, so once true it stays true for the rest
	 * of this activity's life.
	 */
	private boolean noMoreData;
	
	/**
	 * %s receives the course total stored in ShopSPEngine, not the number of rows loaded.
	 */
	String titleFormat = "课程管理(%s)";
	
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
		titleBar = (BaseTitleBar) findView(R.id.titlebar);
		listView = (ListView) findView(R.id.listview);
		
		footerView = getLayoutInflater().inflate(R.layout.footer_home, null);
		((TextView) footerView.findViewById(R.id.tv_footer_content)).setText("正在加载...");
		listView.addFooterView(footerView);
		
		listView.setDividerHeight(0);
		listView.setClipToPadding(false);
	}
	
	@Override
	protected void initData() {
		activity = this;
		
		showCourseTotal();
		
		courseAdapter = new ShopCourseAdapter(this, null, 1);
		listView.setAdapter(courseAdapter);
		
		refreshing = true;
		showWaitDialog();
		
		// The footer attached in initViews is detached for the first load; the scroll listener
		// re-attaches it when it starts a next-page load.
		listView.removeFooterView(footerView);
		// The page size of 10 matches the size check in onSuccess that detects the last page.
		ApiProvider.getMiscApi().getCourseList(this, String.valueOf(0), 10);
	}
	
	@Override
	protected void initListeners() {
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			@Instrumented
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VdsAgent.onItemClick(this, parent, view, position, id);
				// Rows whose item is not a CourseBean, such as the footer, are ignored.
				if (parent.getAdapter().getItem(position) instanceof CourseBean) {
					CourseBean courseBean = (CourseBean) parent.getAdapter().getItem(position);
					// Comparing from the "1" literal side gives false when is_series or is_bought
					// is null.
					CourseNavigator
							.openCourse(ShopCourseListActivity.this, courseBean.course_id, false, "1".equals(courseBean.is_series), "1".equals(courseBean.is_bought));
				}
			}
		});
		
		listView.setOnScrollListener(scrollListener);
		
		courseAdapter.setListener(new ShopCourseAdapter.CourseActionCallback() {
		});
		
	}
	
	private void showCourseTotal() {
		ShopSPEngine engine = ShopSPEngine.getInstance();
		int course_total = engine.getCourse_total();
		// For example, a stored total of 25 gives the title 课程管理(25).
		titleBar.setTitleText(String.format(titleFormat, course_total));
	}
	
	@Override
	public void onSuccess(int action, String msg, Object data) {
		super.onSuccess(action, msg, data);
		onSuccess();
		
		switch (action) {
			case 202:
				if (data != null) {
					CourseEntity entity = (CourseEntity) data;
					if (entity.isSuccess()) {
						List<CourseBean> temp = entity.res_data.course_info_list;
						if (temp != null && temp.size() > 0) {
							// Every course in the reply is marked as joined to the shop before it
							// reaches the adapter.
							for (CourseBean courseBean : entity.res_data.course_info_list) {
								courseBean.is_join_shop = "1";
							}
							// A refresh replaces the list with the new page and a next-page load
							// appends to it; if neither flag is set, the page is dropped.
							if (refreshing) {
								courseList = temp;
							} else if (loadingMore) {
								courseList.addAll(temp);
							}
							// A short page ends paging: 7 items after a full page of 10 leaves 17
							// rows and no further requests.
							if (temp.size() < 10) {
								noMoreData = true;
							}
						} else {
							// An empty page on refresh clears the list and scrolls to the top; on
							// a next-page load it only ends paging.
							if (refreshing) {
								courseList = null;
								listView.setSelection(0);
							} else if (loadingMore) {
								noMoreData = true;
							}
						}
					} else {
						if (refreshing) {
							courseList = null;
						} else if (loadingMore) {
							noMoreData = true;
						}
						// A server error makes updateEmptyView show the server-error message
						// instead of the empty-shop one.
						fullScreen = entity.isServerError();
					}
					
					// After an empty or failed refresh this passes null.
					courseAdapter.setItems(courseList);
				}
				// Both flags are cleared even when data is null, so a later scroll can load again.
				refreshing = false;
				loadingMore = false;
				if (noMoreData) {
					listView.removeFooterView(footerView);
				}
				
				break;
			default:
				break;
		}
		
		updateEmptyView();
	}
	
	@Override
	public void onFailure(int action, String msg) {
		super.onFailure(action, msg);
		
		// Mirrors the success path: the base no-argument onSuccess is called, then the flags are
		// reset so a later scroll can retry.
		onSuccess();
		
		refreshing = false;
		loadingMore = false;
		
		// Any failure is treated like a server error when the empty panel is chosen.
		fullScreen = true;
		listView.removeFooterView(footerView);
		updateEmptyView();
	}
	
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll-state change enables the checks in onScroll, so onScroll calls that
			// arrive before any scroll gesture cannot start a load.
			scrolled = true;
		}
		
		private boolean scrolled;
		
		private boolean wasNearBottom;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
			if (scrolled) {
				// Counts include the footer while it is attached. For example, first=5 and
				// visible=7 give lastItem 12, and with 13 rows 12 >= 11 makes nearBottom true.
				final int lastItem = firstVisibleItem + visibleItemCount;
				
				// near the end of a list with at least 10 items
				final boolean nearBottom = totalItemCount >= 10 && lastItem >= totalItemCount - 2;
				
				// Only the move into the near-bottom zone triggers a load; staying there does
				// nothing until the list leaves that zone and returns.
				if (wasNearBottom == true && nearBottom == true) {
					return;
				}
				
				if (!scrolled || !nearBottom) {
					wasNearBottom = nearBottom;
					return;
				}
				// 加载更多
				if (scrolled && nearBottom && !refreshing && !loadingMore && NetworkUtil.isNetworkAvailable() && !noMoreData) {
					loadingMore = true;
					// initData or onFailure may have detached the footer, so it is attached again
					// before loading.
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footerView);
					}
					// The last loaded course_id is the cursor for the next page.
					String cursor = courseList.get(courseList.size() - 1).course_id;
					ApiProvider.getMiscApi().getCourseList(activity, cursor, 10);
				}
				
				wasNearBottom = nearBottom;
			}
		}
	};
	
	@Override
	public void onEventMainThread(EventEntity data) {
		
		// Each event value is a map that carries the course_id; "1" marks the course as joined and
		// "0" as removed.
		String key = data.key;
		switch (key) {
			case "course_add_shop":
				Map<String, String> info = (Map<String, String>) data.value;
				updateJoinState(info.get("course_id"), "1");
				break;
			case "course_remove_shop":
				Map<String, String> map = (Map<String, String>) data.value;
				updateJoinState(map.get("course_id"), "0");
				break;
			default:
				break;
		}
	}
	
	private void updateJoinState(String course_id, String isJoin) {
		// There is nothing to update before the first page arrives.
		if (courseList == null || courseList.size() <= 0) return;
		for (CourseBean shopCourseBean : courseList) {
			// Every matching entry is updated, not just the first.
			if (course_id.equals(shopCourseBean.course_id)) {
				shopCourseBean.is_join_shop = isJoin;
			}
		}
		// Redraws the rows so the changed flags show.
		if (courseAdapter != null) courseAdapter.notifyDataSetChanged();
	}
	
	private void updateEmptyView() {
		// Network state picks the no-network message; otherwise fullScreen picks between the
		// server-error and empty-shop messages.
		if (ListUtils.isEmpty(courseList)) {
			emptyLayout.setVisibility(View.VISIBLE);
			if (NetworkUtil.isNetworkAvailable()) {
				if (fullScreen) {
					emptyIcon.setImageResource(R.mipmap.icon_empty_server_error);
					emptyDescribe.setText("服务器出错，正在修复...");
				} else {
					emptyIcon.setImageResource(R.mipmap.icon_empty_no_data);
					emptyDescribe.setText("店铺里没有课程");
				}
			} else {
				emptyIcon.setImageResource(R.mipmap.icon_empty_no_net);
				emptyDescribe.setText("当前网络不好，请重新加载");
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
}

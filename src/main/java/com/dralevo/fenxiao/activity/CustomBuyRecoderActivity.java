/*
 * Lists a customer's purchase records, selected by the shop_customer_id extra, in pages of 10.
 * initData fetches the first page with a null position, and this activity's onSuccess for code 208
 * appends it, then creates the adapter or shows the empty state. Later pages come from onScroll
 * through an inline callback that passes the last record's position, appends to the same list and
 * notifies the adapter. loading blocks overlapping requests, and hasMore stops paging after a page
 * with fewer than 10 rows or none.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.base.StateLayoutManager;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.view.CommonTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.CustomBuyRecordAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.CustomBuyRecodsEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class CustomBuyRecoderActivity extends BaseActivity implements AbsListView.OnScrollListener{
	private ListView listView;
	/**
	 * Created empty in initViews and only appended to; the adapter holds this same list, so
	 * notifyDataSetChanged shows appended rows.
	 */
	private List<CustomBuyRecodsEntity.CustomBuyRecodBean> records;
	private CustomBuyRecordAdapter adapter;
	private String customerId;

	/**
	 * Shows the empty and error states around the title bar.
	 */
	private StateLayoutManager pageLoader;
	private boolean loading;
	private boolean hasMore = true;

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_only_list;
	}

	@Override
	protected void initViews() {
		titleBar = (CommonTitleBar) findViewById(R.id.titlebar);
		titleBar.setTitleText("客户消费记录");
		listView = (ListView) findViewById(R.id.lv_custom_manager);
		pageLoader = new StateLayoutManager.StateLayoutBuilder(this).setTitleBar(titleBar).build();
		records=new ArrayList<CustomBuyRecodsEntity.CustomBuyRecodBean>();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		customerId = intent.getStringExtra("shop_customer_id");
		
		
		showWaitDialog();
		loading = true;
		// The page size goes as the string "10", and the first page passes a null position.
		ApiProvider.getMiscApi().getCustomBuyRecords(this, customerId, String.valueOf(10), null);
	}

	@Override
	protected void initListeners() {
		listView.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Strictly past five rows from the end, with at least 10 rows: for example, 10 rows with 6
		// visible from row 0 gives 6 > 5, so a page is requested if hasMore and not loading.
		boolean needLoadMore = totalItemCount >= 10 && firstVisibleItem + visibleItemCount > totalItemCount - 5 && hasMore && !loading;// 判断是否需要加载更多
		if (needLoadMore) {
			String lastPosition = null;
			// The request is keyed by the last record's position, or by null when nothing is
			// loaded.
			if (records.size() > 0) {
				lastPosition = records.get(records.size() - 1).position;
			}
			loading = true;
			// This inline callback handles paged responses instead of the activity's onSuccess; a
			// failure only shows a toast and leaves hasMore set, so a later scroll can retry.
			ApiProvider.getMiscApi().getCustomBuyRecords(new ApiCallback() {
				@Override
				public void onFailure(int errorNo, String strMsg) {
					loading = false;
					ToastUtils.showShortRes(CustomBuyRecoderActivity.this, R.string.loading_error);
				}

				@Override
				public void onSuccess(int successNo, String strMsg, Object obj) {
					loading = false;
					CustomBuyRecodsEntity entity = (CustomBuyRecodsEntity) obj;
					if (entity.isSuccess()) {
						CustomBuyRecodsEntity.CustomBuyRecordList list = entity.res_data;
						if (list != null) {
							List<CustomBuyRecodsEntity.CustomBuyRecodBean> record_list = list.buy_record_info_list;

							if (record_list != null && record_list.size() > 0) {
								// A full page of 10 or more keeps paging on; a shorter page ends
								// it.
								if (record_list.size() >= 10) {
									CustomBuyRecoderActivity.this.hasMore = true;
								} else {
									CustomBuyRecoderActivity.this.hasMore = false;
								}
								records.addAll(record_list);
								adapter.notifyDataSetChanged();
							} else {
								CustomBuyRecoderActivity.this.hasMore = false;
							}
						}
					}
				}
			}, customerId, String.valueOf(10), lastPosition);
		}
	}

	@Override
	public void onSuccess(int successNo, String strMsg, Object obj) {
		super.onSuccess(successNo, strMsg, obj);
		loading = false;
		onSuccess();
		// Only code 208, the first-page response, is handled here; other codes fall through.
		switch (successNo) {
		case 208:
			CustomBuyRecodsEntity entity = (CustomBuyRecodsEntity) obj;
			if (entity.isSuccess()) {
				CustomBuyRecodsEntity.CustomBuyRecordList list = entity.res_data;
				if (list != null) {
					List<CustomBuyRecodsEntity.CustomBuyRecodBean> record_list = list.buy_record_info_list;
					if (record_list != null) {
						records.addAll(record_list);
					}
					// The adapter is created only when records exist; otherwise the empty state is
					// shown.
					if(records!=null&&records.size()>0){
						adapter = new CustomBuyRecordAdapter(this,records);
						listView.setAdapter(adapter);
					}else{
						pageLoader.setEmptyImage(R.mipmap.icon_empty_no_data).setEmptyText("冷风徐来，空空如也～", null).showState(StateLayoutManager.ViewState.EMPTY);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(int errorNo, String strMsg) {
		super.onFailure(errorNo, strMsg);
		// Shows the error state for failures that reach this activity, such as the first-page
		// request.
		onSuccess();
		loading = false;
		pageLoader.showState(StateLayoutManager.ViewState.ERROR);
	}
}

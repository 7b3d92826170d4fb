/*
 * Shows a course's posters in a ViewPager with a page transformer and sizes the pager to the
 * posters' width-to-height ratio. start passes the course id, initData reads it and requests the
 * posters, and the action 105 reply builds the adapter. A touch listener on the surrounding
 * container forwards every event to the pager. It also switches the adapter's clickEnabled off on
 * touch-down, and a delayed handler message switches it back on. A layout listener adds margins to
 * the pager until its ratio is within 0.008 of the poster ratio.
 */
package com.dralevo.fenxiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.view.PosterTransformer;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.PosterViewPageAdapter;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.PosterEntity;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.List;

public class SucaiActivity extends BaseActivity {
	
	ViewPager viewPager;
	
	RelativeLayout container;
	
	private String[] posterUrls = { "http://poster-cdn.example/o_1b7b5o72n10ncb1h1gbiff5b5l9.png",
			"http://poster-cdn.example/o_1b4j0kbts1264f9h13qo11qn1u6a9.png","http://poster-cdn.example/o_1b4l35r4g1r18281peghng172b9.jpg",
			"http://poster-cdn.example/images/3a0b86bff1bab2d03baa6b260e578b50.png?w=1000&h=553",
			"http://poster-cdn.example/o_1b5hg9tfc1qgs18j513ne1kbr1s8hk.png" };
	
	List<PosterEntity.PosterBean> posterList;
	
	PosterViewPageAdapter posterAdapter;
	Handler handler;
	String courseId;
	
	/**
	 * The id is read back in initData under the same "course_id" key.
	 */
	public static void start(Context context, String course_id) {
		Intent intent = new Intent(context, SucaiActivity.class);
		intent.putExtra("course_id", course_id);
		context.startActivity(intent);
	}
	
	@Override
	protected BasePresenter createPresenter() {
		return null;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_sucai;
	}
	
	@Override
	protected void initViews() {
		container = (RelativeLayout) findView(R.id.rl_vp_container);
		viewPager = (ViewPager) container.findViewById(R.id.view_pager);
		viewPager.setPageTransformer(false, new PosterTransformer());
		// Keeps up to two pages on each side of the current one attached.
		viewPager.setOffscreenPageLimit(2);
		
	}

	@Override
	protected void initData() {
		courseId = getIntent().getStringExtra("course_id");
		// Message 1 re-enables clicks on the poster pages.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				switch (msg.what) {
					case 1:
						if (posterAdapter != null) {
							posterAdapter.clickEnabled = true;
						}
						LogUtils.log("还原点击");
						break;
					default:
						break;
				}
			}
		};
		ApiProvider.getCourseApi().getCoursePosters(this, courseId, 0L, 100);
	}
	
	@Override
	protected void initListeners() {
		
		container.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// A new touch cancels any pending re-enable, so clicks stay off for the whole
					// gesture.
					handler.removeMessages(1);
					if (posterAdapter != null) {
						posterAdapter.clickEnabled = false;
					}
				} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
					// Clicks return 500 ms after the finger lifts or the gesture is cancelled.
					handler.sendEmptyMessageDelayed(1, 500);
				}
				// Forwarding lets swipes that start in the container outside the pager still move
				// it.
				return viewPager.dispatchTouchEvent(event);
			}
		});


		viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Stops listening once the activity is finishing.
				if (isFinishing()) {
					viewPager.removeOnLayoutChangeListener(this);
					return;
				}

				LogUtils.log("view_pager getWidth:" + v.getWidth() + ",getHeight:" + v.getHeight());
				// Width-to-height ratio that the pager's own width/height ratio is compared
				// against.
				double ratePic = 0.581532416502947;
				int d2 = DensityUtils.dp2px(SucaiActivity.this, 12.0F);
				int remW = viewPager.getWidth();
				int remH = viewPager.getHeight();
				double rateVp = remW * 1.0 / remH;
				LogUtils.log("rateVp:" + rateVp + ",ratePic:" + ratePic);

				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
				// With d2 at 36 px as an example, a 1000 x 1000 pager has rateVp 1.0, above
				// ratePic, so it becomes narrower; a 500 x 1000 pager has rateVp 0.5, so it
				// becomes shorter.
				if (Math.abs(ratePic - rateVp) > 0.008) {
					if (ratePic < rateVp) {//图片较瘦,控件需要变窄

						LogUtils.log("图片较瘦,控件需要变窄");
						// For 1000 x 1000, picWidthReal is 581 and detalMargin is 209.5, so both
						// side margins become leftMargin + 209; the right margin takes the left
						// one's value.
						int picWidthReal = (int) (remH * ratePic);
						double detalMargin = (remW - picWidthReal) / 2.0;
						LogUtils.log("detalMargin:" + detalMargin);
						params.leftMargin = params.rightMargin = (int) (params.leftMargin + detalMargin);
						// With d2 = 36 px, (36 / 0.5815 - 36) / 2 is about 12.95, so top and
						// bottom each grow by 12.
						int marginH = (int) ((d2 / ratePic - d2) / 2);
						params.topMargin = params.topMargin + marginH;
						params.bottomMargin = params.bottomMargin + marginH;
						viewPager.setLayoutParams(params);

						LogUtils.log("marginW:" + params.rightMargin);
					} else if (ratePic > rateVp) {//图片较胖,控件需要变矮
						LogUtils.log("图片较胖,控件需要变矮");
						int margin1 = (int) ((d2 / ratePic - d2) / 2);
						// For 500 x 1000, 500 / ratePic is about 859.8, (1000 - 859.8) / 2 is
						// 70.1, and adding margin1 of 12 gives 82 on top and on bottom.
						int margin2 = (int) ((remH - remW / ratePic) / 2.0 + margin1);

						params.topMargin = params.topMargin + margin2;
						params.bottomMargin = params.bottomMargin + margin2;
						viewPager.setLayoutParams(params);

						LogUtils.log("marginH:" + params.topMargin);
					}

					// setLayoutParams requests a new layout, which can call this listener again;
					// it is removed after the second adjustment even if the ratio is still off, so
					// at most two adjustments happen.
					layoutAdjustCount++;
					if (layoutAdjustCount > 1) {
						viewPager.removeOnLayoutChangeListener(this);
					}

				} else {
					LogUtils.log("比例刚好，不处理");
					// Within tolerance, no margins change and the listener is removed at once.
					viewPager.removeOnLayoutChangeListener(this);
				}

			}
		});
	}
	
	int layoutAdjustCount;//vp监听器响应次数

	@Override
	public void onSuccess(int action, String msg, Object data) {
		super.onSuccess(action, msg, data);
		
		if (105 == action && data != null) {
			
			PosterEntity entity = (PosterEntity) data;
			if (entity.isSuccess()) {

				// posterList is replaced only on a successful reply; otherwise it keeps its
				// earlier value, which updateEmptyView reads either way.
				posterList = entity.res_data.material_info_list;
				posterAdapter = new PosterViewPageAdapter(getLayoutInflater());
				posterAdapter.setPosters(posterList);
				viewPager.setAdapter(posterAdapter);
				
			}
			
		}
		updateEmptyView();
	}
	
	@Override
	public void onFailure(int action, String msg) {
		super.onFailure(action, msg);
		updateEmptyView();
	}
	
	private void updateEmptyView() {
		// With no posters, current network state picks between the no-data panel and the
		// no-network panel.
		if (ListUtils.isEmpty(posterList)) {
			emptyLayout.setVisibility(View.VISIBLE);
			if (NetworkUtil.isNetworkAvailable()) {
				emptyIcon.setImageResource(R.mipmap.icon_empty_no_data);
				emptyDescribe.setText("冷风徐来，空空如也~");
			} else {
				emptyIcon.setImageResource(R.mipmap.icon_empty_no_net);
				emptyDescribe.setText("当前网络不好，请重新加载");
			}
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
	
}

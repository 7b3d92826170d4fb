/*
 * Shows posters in a ViewPager with a PosterTransformer, or an empty-state panel when there are
 * none. Posters may arrive before or after the view exists: setPosters always keeps the list but
 * builds an adapter only when a view exists, and initData builds one from any list already kept. A
 * touch on the container turns poster clicks off while the finger is down and a Handler turns them
 * back on 500 ms after release, with each touch forwarded to the pager. A layout listener widens
 * the pager's margins so its shape nears a fixed width-to-height ratio, then removes itself.
 */
package com.dralevo.fenxiao.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.core.util.ListUtils;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.core.view.PosterTransformer;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.PosterViewPageAdapter;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.engine.entity.PosterEntity;

import java.util.List;

/**
 * 素材
 */
public class SucaiFragment extends BaseFragment {

    ViewPager viewPager;
    RelativeLayout viewPagerContainer;
    PosterViewPageAdapter posterAdapter;
    Handler autoResumeHandler;
    int layoutChangeCount;
    List<PosterEntity.PosterBean> posters;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sucai;
    }

    @Override
    protected void initViews() {
        viewPagerContainer = (RelativeLayout) findView(rootView, R.id.rl_vp_container);
        viewPager = (ViewPager) viewPagerContainer.findViewById(R.id.view_pager);


        viewPager.setPageTransformer(false, new PosterTransformer());
        // Keeps two pages on each side of the current one alive, so neighbouring posters stay
        // built and visible under the transformer.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initData() {

        // Without posters no adapter is set yet; updateEmptyView below then decides from the same
        // field whether to show the empty panel.
        if (posters != null) {
            posterAdapter = new PosterViewPageAdapter(inflater);
            posterAdapter.setPosters(posters);
            viewPager.setAdapter(posterAdapter);

        }
        updateEmptyView();
        // Built with no Looper argument, so it runs on the thread calling initData. onTouch posts
        // to it, so initData must have run before the first touch reaches the container.
        autoResumeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (posterAdapter != null) {
                            posterAdapter.clickEnabled = true;
                        }
                        LogUtils.log("还原点击");
                        break;
                }
            }
        };


    }

    public void setPosters(List<PosterEntity.PosterBean> posters) {
        this.posters = posters;
        // A non-null view means the pager exists; before that only the list is kept for initData.
        // Each call replaces the adapter rather than updating the old one.
        if (getView() != null) {
            posterAdapter = new PosterViewPageAdapter(inflater);
            posterAdapter.setPosters(posters);
            viewPager.setAdapter(posterAdapter);
            updateEmptyView();
        }
    }

    @Override
    protected void initListeners() {
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//用户接触屏幕
                    // Dropping a pending re-enable keeps clicks off across quick touches: a
                    // release at 0 ms queues the message for 500 ms, and a new touch at 300 ms
                    // cancels it.
                    autoResumeHandler.removeMessages(1);
                    if (posterAdapter != null) {
                        posterAdapter.clickEnabled = false;
                    }

                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {

                    autoResumeHandler.sendEmptyMessageDelayed(1, 500);
                }

                // The container returns whatever the pager returns, so a touch counts as consumed
                // only if the pager consumes it.
                return viewPager.dispatchTouchEvent(event);
            }
        });

        viewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {


                // getActivity is needed for the dp conversion below, so once the activity is gone
                // or finishing the listener detaches instead of adjusting.
                if (getActivity() == null || getActivity().isFinishing()) {
                    viewPager.removeOnLayoutChangeListener(this);
                    return;
                }
                LogUtils.log("view_pager getWidth:" + v.getWidth() + ",getHeight:" + v.getHeight());
                // 12 dp in pixels is the base for the extra top and bottom margin in both
                // branches.
                int marginDP = DensityUtils.dp2px(getActivity(), 12.0F);
                int width = viewPager.getWidth();
                int height = viewPager.getHeight();
                // A 600 x 900 pager gives 600 / 900 = 0.667, against a target of about 0.58.
                double rateVp = width * 1.0 / height;
                double ratePic = 0.581532416502947;
                LogUtils.log("rateVp:" + rateVp + ",ratePic:" + ratePic);


                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();

                // Differences of 0.008 or less are accepted and the margins are left as they are.
                if (Math.abs(ratePic - rateVp) > 0.008) {//超出误差才调整
                    // Worked case for 600 x 900 with 12 dp = 36 px: mH = (int)(0.5815 × 900) =
                    // 523, so detalMargin = 38.5 and the int leftMargin grows by 38; rightMargin
                    // then copies leftMargin. Top and bottom each gain (int)((36 / 0.5815 − 36) /
                    // 2) = 12.
                    if (ratePic < rateVp) {//控件较扁,图片高度应该变大,图片宽度不变
                        LogUtils.log("图片较瘦,控件需要变窄");

                        int mH = (int) (ratePic * height);
                        double detalMargin = (width - mH) / 2.0;
                        LogUtils.log("detalMargin:" + detalMargin);

                        //左右间距增加 (width-mH)/2
                        lp.leftMargin += detalMargin;
                        lp.rightMargin = lp.leftMargin;

                        int detalHeightDown = (int) ((marginDP / ratePic - marginDP) / 2.0);//图片控件上下间距增加的值
                        lp.topMargin += detalHeightDown;
                        lp.bottomMargin += detalHeightDown;

                        viewPager.setLayoutParams(lp);
                        LogUtils.log("marginW:" + lp.leftMargin);
                    } else if (ratePic > rateVp) {//控件较长,图片宽度应该变大,图片高度不变,
                        LogUtils.log("图片较胖,控件需要变矮");
                        double mW = width / ratePic;

                        int mH = height;
                        double detalMargin = (mH - mW) / 2.0;

                        //上下间距增加 (height-width/ratePic)/2
                        int detalHeightDown = (int) (marginDP / ratePic - marginDP) / 2;
                        detalHeightDown += ((int) detalMargin);
                        lp.topMargin += detalHeightDown;
                        lp.bottomMargin += detalHeightDown;

                        viewPager.setLayoutParams(lp);
                        LogUtils.log("marginH:" + lp.topMargin);
                    }
                    // Each setLayoutParams triggers another layout and this listener runs again;
                    // on the second adjustment it removes itself, so margins change at most twice
                    // even if the ratio is still off.
                    layoutChangeCount++;
                    if (layoutChangeCount > 1) {
                        viewPager.removeOnLayoutChangeListener(this);
                    }
                } else {
                    LogUtils.log("比例刚好，不处理");
                    // Once within tolerance the listener removes itself, so later layouts leave
                    // the margins untouched.
                    viewPager.removeOnLayoutChangeListener(this);
                }


            }
        });

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    /**
     * emptyLayout, emptyIcon and emptyDescribe are inherited from BaseFragment. With no posters,
     * the network state chooses between the no-data and no-network icon and text; with any posters
     * the panel is removed from layout.
     */
    private void updateEmptyView() {
        if (ListUtils.isEmpty(posters)) {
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

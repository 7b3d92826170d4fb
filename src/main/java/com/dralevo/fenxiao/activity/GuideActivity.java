/*
 * Shows a swipeable sequence of full-screen guide images with a row of dot indicators, then an
 * enter button on the last page that routes to the main or login screen. initData builds one
 * ImageView page and one dot for each entry in imageIds, so the number of pages and dots always
 * match. onPageSelected enables only the dot at the current position and swaps the dot row for the
 * enter button on the last page. Two back presses within two seconds of each other exit the app.
 */
package com.dralevo.fenxiao.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.ToastUtils;
import com.dralevo.core.util.DensityUtils;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.adapter.CommonViewPageAdapter;
import com.dralevo.fenxiao.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    ViewPager viewPager;
    TextView enterButton;
    LinearLayout pointContainer;

    List<View> pages;
    CommonViewPageAdapter pageAdapter;
    /**
     * Set in initData from pages.size(); onPageSelected uses it both to bound the dot indices and
     * to detect the last page.
     */
    int pageCount;

    /**
     * Time of the previous back press that showed the hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long lastBackPressTime;

    /**
     * The order here is the page order; adding or removing an id changes both the page count and
     * the dot count.
     */
    int[] imageIds = new int[]{R.mipmap.yindaoye_1, R.mipmap.yindaoye_2,
            R.mipmap.yindaoye_3, R.mipmap.yindaoye_4};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {
        viewPager = (ViewPager) findView(R.id.view_pager);
        enterButton = (TextView) findView(R.id.tv_enter);
        pointContainer = (LinearLayout) findView(R.id.ll_point_container);
    }

    @Override
    protected void initData() {
        pages = new ArrayList<>();
        for (int id : imageIds) {
            ImageView image = createPageImage();
            image.setImageResource(id);
            pages.add(image);
        }

        //添加点
        int dp7 = DensityUtils.dp2px(MyApplication.instance, 7);

        // One LayoutParams object is shared by all dots: a 7dp square with 9dp margins on each
        // side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp7, dp7);
        layoutParams.leftMargin = DensityUtils.dp2px(MyApplication.instance, 9);
        layoutParams.rightMargin = DensityUtils.dp2px(MyApplication.instance, 9);

        pageCount = pages.size();
        for (int i = 0; i < pageCount; i++) {
            View view = new View(this);
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.drawable.selector_bgabanner_point);
            pointContainer.addView(view);
            // Only the first dot starts enabled, matching page 0, which is shown before any
            // page-change callback arrives.
            view.setEnabled(i == 0);
        }

        // Hidden at start; only onPageSelected for the last index makes it visible.
        enterButton.setVisibility(View.GONE);

        pageAdapter = new CommonViewPageAdapter(pages);
        viewPager.setAdapter(pageAdapter);
    }

    @Override
    protected void initListeners() {
        enterButton.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Relies on pointContainer holding exactly pageCount children in page order, as
                // built in initData.
                for (int i = 0; i < pageCount && i < pageCount; i++) {
                    if (position == i) {
                        pointContainer.getChildAt(i).setEnabled(true);
                    } else {
                        pointContainer.getChildAt(i).setEnabled(false);
                    }
                }

                // With four images the last position is 3; reaching it shows the enter button and
                // hides the dots, and swiping back restores them.
                if (position == pageCount - 1) {
                    enterButton.setVisibility(View.VISIBLE);
                    pointContainer.setVisibility(View.GONE);
                } else {
                    enterButton.setVisibility(View.GONE);
                    pointContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The destination depends on the stored login state at the moment of the click; finish
        // removes the guide from the back stack.
        if (SPEngine.getSPEngine().isLoginState()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }


    ImageView createPageImage() {
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return image;
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Example: presses at 10000 ms and 11500 ms (1500 ms apart) exit the app, while presses
        // 3000 ms apart each only show the hint and reset the timestamp.
        if (currentTime - lastBackPressTime > 2 * 1000) {
            ToastUtils.showShort(this, "再按一次退出");
            lastBackPressTime = currentTime;
        } else {
            MyApplication.instance.exitApp();
        }
    }
}

/*
 * Runs the home screen: a tabbed ViewPager of HomePageFragment pages, plus a title bar with a
 * search entry and a play button. It first shows one page per fixed title. It then asks
 * CourseEngine for the classify list, and when request 113 succeeds it rebuilds the pages with one
 * more page per category and installs a fresh adapter and tab strip. The requesting flag keeps
 * only one request in flight, and a null classifyEntity is what makes onResume and net_change
 * events retry. The play button icon follows AudioPlayerManager, and tapping it reopens the course
 * saved in VodSPEngine.
 */
package com.dralevo.fenxiao.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.Logger;
import com.dralevo.core.view.PagerSlidingTabStrip;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.media.AudioPlayerManager;
import com.dralevo.fenxiao.activity.EmptyPlayActivity;
import com.dralevo.fenxiao.activity.HomeSearchActivity;
import com.dralevo.fenxiao.activity.VodAudioActivity;
import com.dralevo.fenxiao.activity.VodVideoActivity;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.engine.CourseEngine;
import com.dralevo.fenxiao.engine.entity.ClassifyEntity;
import com.dralevo.fenxiao.engine.entity.CourseVodEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment
 */

public class HomeGroupFrament extends BaseFragment implements View.OnClickListener {

    /**
     * Fixed tab titles. Their pages always stay at the front of fragments, and every index into
     * the classify list is shifted by this length.
     */
    private String[] titles = {"首页"};
    /**
     * Pages in tab order. The fixed-title pages are never removed, so the size never drops below
     * titles.length, which setupTabs relies on when it divides by the page count.
     */
    private List<BaseFragment> fragments;
    CoordinatorLayout coordinatorLayout;
    LinearLayout searchContainer;
    ViewPager viewPager;
    PagerSlidingTabStrip tabStrip;
    View tabDivider;
    /**
     * Static so other code can reach the title search bar; onDestroyView clears it so it does not
     * outlive this fragment's view.
     */
    public static LinearLayout titleSearchLayout;
    /**
     * True while a classify request is pending; only the result or error callback for code 113
     * clears it.
     */
    boolean requesting;
    ImageView playButton;
    /**
     * Last classify response. It stays null until a request succeeds, and null means onResume and
     * net_change should request again.
     */
    ClassifyEntity classifyEntity;
    /**
     * Kept so refreshPlayState can stop the running animation before it swaps the button image.
     */
    AnimationDrawable titleAnimation;

    @Override
    protected View createView(ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_home_group, null);
        coordinatorLayout = findView(view, R.id.coordinatorLayout);
        searchContainer = findView(view, R.id.ll_search_container);
        playButton = findView(view, R.id.iv_play);
        tabStrip = findView(view, R.id.psts);
        tabDivider = findView(view, R.id.view_psts_divider);
        viewPager = findView(view, R.id.view_pager);
        titleSearchLayout = findView(view, R.id.ll_title_search);
        coordinatorLayout.setEnabled(false);
        return view;
    }

    @Override
    protected void initData() {

        fragments = new ArrayList<>();

        for (int i = 0; i < titles.length; i++) {
            HomePageFragment f = new HomePageFragment();
            Bundle bundle = new Bundle();
            // Fixed pages use their position as the id, so the single fixed page gets classify_id
            // "0".
            bundle.putString("classify_id", i + "");
            f.setArguments(bundle);
            fragments.add(f);
        }

        HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        setupTabs();
        requestClassify();
    }

    @Override
    protected void initListener() {
        searchContainer.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause always puts back the static icon, so the playing animation is restored here.
        refreshPlayState();
        if (classifyEntity == null) {
            requestClassify();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        playButton.setImageResource(R.mipmap.icon_title_play);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleSearchLayout = null;
    }

    /**
     * The loading dialog opened here is closed by onDataResult or onDataError for code 113, which
     * also reset the flag.
     */
    private void requestClassify() {

        if (!requesting) {
            requesting = true;
            showLoading(getString(R.string.wait_moment));
            CourseEngine.getInstance().requestClassifyList(this);
        }

    }

    private void setupTabs() {
        //获取屏幕宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        int num = fragments.size() < 5 ? fragments.size() : 5;

        // The scroll offset is twice the screen width divided by the page count, with the count
        // capped at five: on a 1080-pixel screen one page gives 2160, three give 720, and eight
        // give 1080*2/5 = 432.
        int tabWidth = screenWidth * 2 / num;

        tabStrip.setScrollOffset(tabWidth);

        tabStrip.setViewPager(viewPager);
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {

        HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            String title = "其他";

            // Positions past the fixed titles read the classify list shifted by titles.length, so
            // position 2 reads entry 1. Any exception there is swallowed and the default title
            // stays.
            if (position < titles.length) {
                title = titles[position];
            } else {
                if (classifyEntity != null) {
                    try {
                        title = classifyEntity.res_data.classify_info_list.get(position - titles.length).classify_name;
                    } catch (Exception e) {

                    }
                }
            }

            return title;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Passes the click to VdsAgent before handling it.
        VdsAgent.onClick(this, v);
        CourseVodEntity.CourseVodBean courseVodBean;
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_search_container:
                startActivity(new Intent(getActivity(), HomeSearchActivity.class));
                break;
            case R.id.iv_play:
                VodSPEngine vodSPEngine = VodSPEngine.getInstance();
                courseVodBean = vodSPEngine.getCourseVodBean();
                if (courseVodBean != null) {
                    // Course type 0 opens the audio player and any other type opens the video
                    // player, both with the saved course id and column flag. With nothing saved,
                    // the empty player screen opens.
                    if (courseVodBean.course_type == 0) {
                        VodAudioActivity.start(v.getContext(), courseVodBean.course_id, false, vodSPEngine.isColumn());
                    } else {
                        VodVideoActivity.start(v.getContext(), courseVodBean.course_id, false, vodSPEngine.isColumn());
                    }
                } else {
                    intent = new Intent(v.getContext(), EmptyPlayActivity.class);
                    v.getContext().startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        if ("net_change".equals(event.key)) {
            if (classifyEntity == null) {
                requestClassify();
            }
        } else if ("midia_state".equals(event.key)) {
            refreshPlayState();
        }
    }

    private void refreshPlayState() {

        if (titleAnimation != null) {
            // The old animation is stopped before the drawable is replaced, so it does not keep
            // running on an image the button no longer shows.
            titleAnimation.stop();
        }

        if (AudioPlayerManager.getInstance().isPlaying()) {
            Logger.log("应该启用标题动画");
            playButton.setImageResource(R.drawable.anim_title_media_black);
            // The cast works only because the animation resource was set on the line just before.
            titleAnimation = (AnimationDrawable) playButton.getDrawable();
            titleAnimation.start();
        } else {
            playButton.setImageResource(R.mipmap.icon_title_play);
        }

    }

    @Override
    public void onDataResult(int resultCode, String msg, Object result) {
        super.onDataResult(resultCode, msg, result);
        switch (resultCode) {
            case 113:
                dismissLoading();
                requesting = false;
                // The result is stored before the emptiness check, so an empty list still counts
                // as loaded and is not requested again; the current pages stay as they were.
                classifyEntity = (ClassifyEntity) result;
                if (classifyEntity.res_data.classify_info_list == null || classifyEntity.res_data.classify_info_list.size() == 0) {
                    return;
                }

                // Category pages are removed from the end backwards so the indices still to visit
                // stay valid. For example, with 4 pages and 1 title, indices 3, 2 and 1 go.
                for (int i = fragments.size() - 1; i >= titles.length; i--) {
                    fragments.remove(i);
                }

                for (ClassifyEntity.ClassifyBean classifyBean : classifyEntity.res_data.classify_info_list) {
                    HomePageFragment f = new HomePageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("classify_id", classifyBean.classify_id);
                    f.setArguments(bundle);
                    fragments.add(f);
                }

                // A new adapter, rather than a change notice, makes the pager and tab strip pick
                // up the rebuilt pages and titles.
                HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                setupTabs();
                break;
        }
    }

    @Override
    public void onDataError(int reqCode, String msg) {
        super.onDataError(reqCode, msg);
        switch (reqCode) {
            case 113:
                dismissLoading();
                // classifyEntity stays null here, so the next onResume or net_change tries again.
                requesting = false;
                break;
        }
    }
}

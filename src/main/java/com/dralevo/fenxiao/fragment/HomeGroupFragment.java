/*
 * Hosts the home screen's tab pager: one fixed first tab, plus one HomePageFragment per category
 * returned by the classify request. initData builds the fixed tabs and starts the request.
 * onSuccess for request code 113 replaces every tab after the fixed ones and rebuilds the tab
 * strip. The classifyRequested flag keeps only one request in flight, and onResume and
 * network-change events retry while no result is stored. A title play button mirrors the playback
 * engine's state; clicking it reopens the last played course from VodSPEngine, or an empty-play
 * screen.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseFragment;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.view.PagerSlidingTabStrip;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.EmptyPlayActivity;
import com.dralevo.fenxiao.activity.HomeSearchActivity;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.ClassifyEntity;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.ui.home.HomeMultiFragment;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.dralevo.fenxiao.ui.vod.VodVideoActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeGroupFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Fixed tab titles: their count is how many tabs survive a category reload, and category
     * titles start at index tabTitles.length.
     */
    private String[] tabTitles = {"首页"};
    public List<Fragment> fragments;
    // 接口返回的分类
    ClassifyEntity classifyEntity;
    // 是否正在请求
    boolean classifyRequested;
    // 搜索区域
    LinearLayout searchContainer;
    /**
     * Public and static, so it is reachable without an instance; it is cleared in onDestroyView so
     * it does not keep a destroyed view.
     */
    public static LinearLayout titleSearchLayout;
    ImageView playButton;
    /**
     * Held so updatePlayState can stop the running animation before swapping images.
     */
    AnimationDrawable playAnimation;
    PagerSlidingTabStrip tabStrip;
    View tabDivider;
    /**
     * 碎片页
     */
    public ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    CoordinatorLayout coordinatorLayout;

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    @Override
    protected void initData() {
        fragments = new ArrayList<>();
        // Index 0 becomes a HomeMultiFragment and any later fixed index a HomePageFragment; each
        // gets its index as the classify_id argument.
        for (int i = 0; i < tabTitles.length; i++) {
            Fragment fragment;
            if (i == 0) {
                fragment = new HomeMultiFragment();
            } else {
                fragment = new HomePageFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("classify_id", i + "");
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        // The child fragment manager is used because these pages live inside this fragment. The
        // adapter must be set before setupTabs, which binds the tab strip to the pager.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        setupTabs();

        loadClassify();
    }

    @Override
    protected void initListeners() {
        searchContainer.setOnClickListener(this);
        playButton.setOnClickListener(this);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlayState();
        // A missing category result, from a failed or unfinished request, is retried on each
        // resume.
        if (classifyEntity == null) {
            loadClassify();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The animated icon is swapped for the static one while paused; onResume restores it from
        // the engine's state.
        playButton.setImageResource(R.mipmap.icon_title_play);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_group;
    }

    @Override
    protected void initViews() {
        coordinatorLayout = (CoordinatorLayout) findView(rootView, R.id.coordinatorLayout);
        searchContainer = (LinearLayout) findView(rootView, R.id.ll_search_container);
        playButton = (ImageView) findView(rootView, R.id.iv_play);
        tabStrip = (PagerSlidingTabStrip) findView(rootView, R.id.psts);
        tabDivider = (View) findView(rootView, R.id.view_psts_divider);
        viewPager = (ViewPager) findView(rootView, R.id.view_pager);
        titleSearchLayout = (LinearLayout) findView(rootView, R.id.ll_title_search);
        coordinatorLayout.setEnabled(false);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleSearchLayout = null;
    }

    private void loadClassify() {
        // Guards against a second request while one is pending; onSuccess and onFailure for code
        // 113 both clear the flag.
        if (!classifyRequested) {
            classifyRequested = true;
            ApiProvider.getCourseApi().getClassifyList(this);
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Positions past the fixed titles map to the category list offset by tabTitles.length,
            // so with one fixed tab, position 3 reads category 2. A missing entity or any lookup
            // error leaves the title as "其他".
            String title = "其他";
            if (position < tabTitles.length) {
                title = tabTitles[position];
            } else {
                if (classifyEntity != null) {
                    try {
                        title = classifyEntity.res_data.classify_info_list.get(position - tabTitles.length).classify_name;
                    } catch (Exception e) {
                    }
                }
            }
            return title;
        }

        @Override
        public Fragment getItem(int i) {
            // Pages come from the fragments list, which onSuccess rebuilds before calling
            // notifyDataSetChanged.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    private void setupTabs() {
        // The scroll offset is twice the screen width divided by the tab count, with the count
        // capped at 5. On a 1080 px screen, 1 tab gives 2160 and 8 tabs give 432.
        int i = getResources().getDisplayMetrics().widthPixels;
        int count = fragments.size() < 5 ? fragments.size() : 5;
        tabStrip.setScrollOffset(i * 2 / count);

        tabStrip.setViewPager(viewPager);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_search_container:
                startActivity(new Intent(getActivity(), HomeSearchActivity.class));
                break;
            case R.id.iv_play:
                // The last played course is read from VodSPEngine. Series playback also passes
                // s_course_id and is_bought; course_type 0 opens the audio player and any other
                // value the video player.
                VodSPEngine vodSPEngine = VodSPEngine.getInstance();
                VodCourseBean vodCourseBean = vodSPEngine.getVodCourseBean();
                if (vodCourseBean != null) { //从本地近期播放记录里找到了
                    if (vodSPEngine.isSeries()) { //跳系列课
                        if (vodCourseBean.course_type == 0) { //音频
                            VodAudioActivity.start(v.getContext(),
                                    vodCourseBean.course_id, false, vodCourseBean.s_course_id,
                                    vodCourseBean.is_bought);
                        } else { //视频
                            VodVideoActivity.start(v.getContext(),
                                    vodCourseBean.course_id, false, vodCourseBean.s_course_id,
                                    vodCourseBean.is_bought);
                        }
                    } else {  //跳单课
                        if (vodCourseBean.course_type == 0) { //音频
                            VodAudioActivity.start(v.getContext(),
                                    vodCourseBean.course_id, false);
                        } else { //视频
                            VodVideoActivity.start(v.getContext(),
                                    vodCourseBean.course_id, false);
                        }
                    }

                } else { //没有找到
                    // With no stored record, an empty-play screen opens instead.
                    Intent intent = new Intent(v.getContext(), EmptyPlayActivity.class);
                    v.getContext().startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        // Network changes retry the category request only if none has been stored; midia_state
        // events refresh the play icon.
        if ("net_change".equals(event.key)) {
            if (classifyEntity == null) {
                loadClassify();
            }
        } else if ("midia_state".equals(event.key)) {
            updatePlayState();
        }
    }

    private void updatePlayState() {
        // The old animation is stopped first so only one runs. While the engine plays, the
        // animated drawable is set and started; otherwise the static icon is shown.
        if (playAnimation != null) {
            playAnimation.stop();
        }
        if (EngineLocator.getEngine().isPlaying()) {
            LogUtils.log("应该启用标题动画");
            playButton.setImageResource(R.drawable.anim_title_media_black);
            playAnimation = (AnimationDrawable) playButton.getDrawable();
            playAnimation.start();
        } else {
            playButton.setImageResource(R.mipmap.icon_title_play);
        }
    }

    @Override
    public void onSuccess(int requestCode, String remark, Object object) {
        super.onSuccess(requestCode, remark, object);
        if (requestCode == 113) {
            onSuccess();
            classifyRequested = false;
            // The entity is stored even when its list is empty, which stops further retries from
            // onResume and network events.
            classifyEntity = (ClassifyEntity) object;
            if (classifyEntity.res_data.classify_info_list != null && classifyEntity.res_data.classify_info_list.size() != 0) {
                // 移除老数据
                for (int i = fragments.size() - 1; i >= tabTitles.length; i--) {
                    fragments.remove(i);
                }
                for (int i = 0; i < classifyEntity.res_data.classify_info_list.size(); i++) {
                    ClassifyEntity.ClassifyBean classifyBean = classifyEntity.res_data.classify_info_list.get(i);
                    HomePageFragment fragment = new HomePageFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("classify_id", classifyBean.classify_id);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                }
                pagerAdapter.notifyDataSetChanged();
                // The tab strip is rebuilt so the new tab count and titles show.
                setupTabs();
            }
        }
    }

    @Override
    public void onFailure(int requestCode, String msg) {
        super.onFailure(requestCode, msg);
        if (requestCode == 113) {
            onSuccess();
            // Clearing the flag lets the next resume or network event request again.
            classifyRequested = false;
        }
    }
}

/*
 * Shows a course or series detail page with a second tab backed by SucaiFragment, switching tabs
 * by hiding and showing fragments in one container. start passes a course id and two flags.
 * initData reuses fragments the manager already holds, or adds new ones with SucaiFragment hidden,
 * and requests up to 100 posters. Poster results go to SucaiFragment, and loadingPoster keeps the
 * tab from asking again while a request is pending. The title bar's right button tracks the
 * playback engine: it animates only while the activity is resumed and playing. Clicking it reopens
 * the stored course in a player, or just closes this screen when opened from one.
 */
package com.dralevo.fenxiao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dralevo.core.base.BaseActivity;
import com.dralevo.core.data.Constants;
import com.dralevo.core.data.EventEntity;
import com.dralevo.core.util.LogUtils;
import com.dralevo.core.util.NetworkUtil;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.PosterEntity;
import com.dralevo.fenxiao.fragment.SucaiFragment;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.presenter.BasePresenter;
import com.dralevo.fenxiao.ui.series.PublicCourseDetailFragment;
import com.dralevo.fenxiao.ui.series.PublicSeriesDetailFragment;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.dralevo.fenxiao.ui.vod.VodVideoActivity;

import java.util.List;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
    TextView leftText, detailTab, detailUnderline, sucaiTab, sucaiUnderline;
    ImageButton rightButton;

    /**
     * The animation currently on the right button, kept so updatePlayAnimation can stop it before
     * swapping the image.
     */
    AnimationDrawable animationDrawable;
    /**
     * Read in initData; the selected tab uses mainRedColor and the other tab textColor.
     */
    int mainRedColor, textColor;

    String courseId;
    /**
     * Decides which of the two detail fragments initData creates.
     */
    boolean isSeries;
    /**
     * When set, the right button finishes this activity instead of starting a player.
     */
    boolean fromPlay;
    PublicSeriesDetailFragment seriesDetailFragment;
    PublicCourseDetailFragment courseDetailFragment;
    SucaiFragment sucaiFragment;

    /**
     * True while a poster request started in initData is pending; cleared by any code 105 response
     * or failure.
     */
    boolean loadingPoster;
    /**
     * Null until a successful poster response; while it stays null and nothing is pending,
     * selecting the SucaiFragment tab requests posters again.
     */
    List<PosterEntity.PosterBean> posters;

    public static void start(Context context, String courseId, boolean fromPlay, boolean isSeries) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("course_id", courseId);
        // The boolean extras are written only when true; initData reads them with a default of
        // false.
        if (fromPlay) {
            intent.putExtra("from_play", true);
        }
        if (isSeries) {
            intent.putExtra("is_series", true);
        }
        context.startActivity(intent);
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    @Override
    protected void initViews() {
        leftText = (TextView) findView(R.id.titlebar_tv_left);
        detailTab = (TextView) findView(R.id.tv_tab_detail);
        detailUnderline = (TextView) findView(R.id.tv_under_line_detail);

        sucaiTab = (TextView) findView(R.id.tv_tab_sucai);
        sucaiUnderline = (TextView) findView(R.id.tv_under_line_sucai);

        rightButton = (ImageButton) findView(R.id.titlebar_ibtn_right);
    }

    @Override
    protected void initData() {
        shakeEnabled = false;
        mainRedColor = getResources().getColor(R.color.main_red);
        textColor = getResources().getColor(R.color.text_1);

        Intent intent = getIntent();
        courseId = intent.getStringExtra("course_id");
        isSeries = intent.getBooleanExtra("is_series", false);
        fromPlay = intent.getBooleanExtra("from_play", false); //从播放器页面过来

        //先去查找已存在的fragment
        List<Fragment> list = getSupportFragmentManager().getFragments();
        // With two or more fragments already in the manager, such as after the system recreates
        // the activity, they are found by type rather than adding duplicates to the container.
        if (list != null && list.size() >= 2) {//已存在2个fragment,无需重新创建
            LogUtils.log("不需要重新创建Fragment");
            for (Fragment f : list) {
                if (f instanceof PublicCourseDetailFragment) {
                    courseDetailFragment = (PublicCourseDetailFragment) f;
                } else if (f instanceof PublicSeriesDetailFragment) {
                    seriesDetailFragment = (PublicSeriesDetailFragment) f;
                }
            }
            for (Fragment f : list) {
                if (f instanceof SucaiFragment) {
                    sucaiFragment = (SucaiFragment) f;
                }
            }
        } else {
            // SucaiFragment and one detail fragment are added to the same container; the other
            // detail field stays null, and the tab handlers use that null to tell course from
            // series.
            sucaiFragment = new SucaiFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_fragment_container, sucaiFragment);
            if (isSeries) {
                seriesDetailFragment = new PublicSeriesDetailFragment();
                transaction.add(R.id.fl_fragment_container, seriesDetailFragment);
            } else {
                courseDetailFragment = new PublicCourseDetailFragment();
                transaction.add(R.id.fl_fragment_container, courseDetailFragment);
            }
            //只显示课程详情
            transaction.hide(sucaiFragment);
            transaction.commit();
        }

        // Without a network no request is made; posters stays null, so the tab click can request
        // later.
        if (NetworkUtil.isNetworkAvailable()) {
            loadingPoster = true;
            ApiProvider.getCourseApi().getCoursePosters(this, courseId, 0L, 100);
        }
    }

    @Override
    protected void initListeners() {
        leftText.setOnClickListener(this);
        detailTab.setOnClickListener(this);
        sucaiTab.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        //让当前的Fragment处理
        if (courseDetailFragment == null || !courseDetailFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // VdsAgent is told of every click before it is dispatched by view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.titlebar_ibtn_right:
                // Playback in the course detail fragment stops before any navigation away.
                if (courseDetailFragment != null) {
                    courseDetailFragment.stopPlayback();
                }
                // A null stored bean means nothing has been played, so an EmptyPlayActivity opens
                // instead.
                VodCourseBean bean = VodSPEngine.getInstance().getVodCourseBean();
                if (bean != null) {
                    if (fromPlay) {
                        LogUtils.log("点播界面正在播放，直接关掉");
                        finish();
                    } else {
                        // course_type 0 opens the audio player and any other value the video
                        // player; for a series, the series id and bought flag are passed as well.
                        if (VodSPEngine.getInstance().isSeries()) {
                            if (bean.course_type == 0) {
                                VodAudioActivity.start(v.getContext(), bean.course_id, false, bean.s_course_id, bean.is_bought);
                            } else {
                                VodVideoActivity.start(v.getContext(), bean.course_id, false, bean.s_course_id, bean.is_bought);
                            }
                        } else {
                            if (bean.course_type == 0) {
                                VodAudioActivity.start(v.getContext(), bean.course_id, false);
                            } else {
                                VodVideoActivity.start(v.getContext(), bean.course_id, false);
                            }
                        }
                    }
                } else {
                    Intent intent = new Intent(v.getContext(), EmptyPlayActivity.class);
                    v.getContext().startActivity(intent);
                }
                break;
            case R.id.titlebar_tv_left:
                // Routed through onBackPressed so the fragment still gets its chance to handle
                // back.
                onBackPressed();
                break;
            case R.id.tv_tab_detail:
                // The selected tab is disabled and red, and the other is enabled in normal text
                // color, so only the unselected tab responds to clicks.
                sucaiTab.setEnabled(true);
                sucaiTab.setTextColor(textColor);
                detailTab.setEnabled(false);
                detailTab.setTextColor(mainRedColor);
                detailUnderline.setVisibility(View.VISIBLE);
                sucaiUnderline.setVisibility(View.GONE);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                transaction.hide(sucaiFragment);
                // A null courseDetailFragment means this is a series page, so the series fragment
                // is the one to show.
                if (courseDetailFragment == null) {
                    transaction.show(seriesDetailFragment);
                } else {
                    transaction.show(courseDetailFragment);
                }
                transaction.commit();
                break;
            case R.id.tv_tab_sucai:
                // Retries the poster request only when none has succeeded and none is pending.
                if (posters == null && !loadingPoster) { //素材列表为空,重新加载
                    LogUtils.log("请求素材");
                    if (NetworkUtil.isNetworkAvailable()) {
                        ApiProvider.getCourseApi().getCoursePosters(this, courseId, 0L, 100);
                    }
                }

                sucaiTab.setEnabled(false);
                sucaiTab.setTextColor(mainRedColor);
                detailTab.setEnabled(true);
                detailTab.setTextColor(textColor);
                detailUnderline.setVisibility(View.GONE);
                sucaiUnderline.setVisibility(View.VISIBLE);
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                if (courseDetailFragment == null) {
                    transaction2.hide(seriesDetailFragment);
                } else {
                    transaction2.hide(courseDetailFragment);
                }
                transaction2.show(sucaiFragment);
                transaction2.commit();
                break;
        }
    }

    @Override
    public void onSuccess(int code, String message, Object data) {
        super.onSuccess(code, message, data);
        // Code 105 responses are cast to PosterEntity here; other codes are handled only by the
        // superclass.
        if (105 == code) {
            loadingPoster = false;
            if (data != null) {
                PosterEntity entity = (PosterEntity) data;
                if (entity.isSuccess()) {
                    // Only a successful entity sets posters; an unsuccessful one leaves it null,
                    // so the tab can retry.
                    posters = entity.res_data.material_info_list;
                    sucaiFragment.setPosters(posters);//展示
                }
            }
        }
    }

    @Override
    public void onFailure(int code, String message) {
        super.onFailure(code, message);
        if (105 == code) {
            loadingPoster = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // updatePlayAnimation checks lifecycleState, so calling it here and in onResume stops the
        // animation on leaving and restarts it on return.
        updatePlayAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updatePlayAnimation();
    }

    @Override
    public void onEventMainThread(EventEntity event) {
        // Only the midia_state event key refreshes the play animation; other events are ignored.
        if ("midia_state".equals(event.key)) {
            updatePlayAnimation();
        }
    }

    /**
     * Stops any earlier animation first, then animates only while the activity is resumed and the
     * engine reports playing; otherwise a static play icon is set.
     */
    private void updatePlayAnimation() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }

        if (lifecycleState == Constants.LIFE_CYCLE_RESUME && EngineLocator.getEngine().isPlaying()) {
            LogUtils.log("应该启用标题动画");
            rightButton.setImageResource(R.drawable.anim_title_media_black);
            // After setImageResource with the animation resource, the button's drawable is that
            // AnimationDrawable, so the cast holds.
            animationDrawable = (AnimationDrawable) rightButton.getDrawable();
            animationDrawable.start();
        } else {
            rightButton.setImageResource(R.mipmap.icon_title_play);
        }
    }
}

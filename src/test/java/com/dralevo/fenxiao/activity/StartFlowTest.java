package com.dralevo.fenxiao.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dralevo.core.data.SPEngine;
import com.dralevo.fenxiao.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: the launcher intent opens LauncherActivity, which routes to the guide once,
 * then to login or the main screen; the guide's pages and its enter button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @Before
    public void resetStoredState() {
        SPEngine.getSPEngine().putInt("guide_version", 0);
        SPEngine.getSPEngine().setLoginState(false);
    }

    private Intent routeFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideOnceThenRoutesByLoginState() {
        assertEquals(GuideActivity.class.getName(), routeFromLauncher().getComponent().getClassName());
        assertEquals(4, SPEngine.getSPEngine().getInt("guide_version"));

        assertEquals(LoginActivity.class.getName(), routeFromLauncher().getComponent().getClassName());

        SPEngine.getSPEngine().setLoginState(true);
        assertEquals(MainActivity.class.getName(), routeFromLauncher().getComponent().getClassName());
    }

    @Test
    public void guideShowsOnePagePerImageAndTheEnterButtonOnTheLast() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll_point_container);
        View enter = guide.findViewById(R.id.tv_enter);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
        assertEquals(View.GONE, enter.getVisibility());

        pager.setCurrentItem(3);
        assertTrue(dots.getChildAt(3).isEnabled() && !dots.getChildAt(0).isEnabled());
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(View.GONE, dots.getVisibility());

        pager.setCurrentItem(2);
        assertEquals(View.GONE, enter.getVisibility());
        assertEquals(View.VISIBLE, dots.getVisibility());

        SPEngine.getSPEngine().setLoginState(true);
        pager.setCurrentItem(3);
        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}

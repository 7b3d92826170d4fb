/*
 * Robolectric tests of the app's start-up and of the guide screen. Before each test, guide_version
 * is reset to 0 and the login state to false, so every test begins as a first launch.
 * routeFromLauncher builds LauncherActivity from the package's real launch intent and advances the
 * main looper's clock past the splash delay. It then returns the intent of whichever screen was
 * started next. The last test drives connectivity broadcasts and counts the EventBus events the
 * app posts for them.
 */
package com.dralevo.fenxiao.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dralevo.core.data.EventEntity;
import com.dralevo.core.data.SPEngine;
import com.dralevo.fenxiao.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        // Version 0 marks the guide as not yet shown; routing to the guide stores 4, which sends
        // the next launch to login or main instead.
        SPEngine.getSPEngine().putInt("guide_version", 0);
        SPEngine.getSPEngine().setLoginState(false);
    }

    private Intent routeFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        // Taken from the package manager, so the assertion below also checks that the manifest's
        // launcher entry resolves to LauncherActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        // Runs every main-looper task scheduled within 2000 ms of the clock; the splash delay must
        // fit in that window, otherwise the finishing check fails.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsTheGuideOnceThenRoutesByLoginState() {
        assertEquals(GuideActivity.class.getName(), routeFromLauncher().getComponent().getClassName());
        // The first route has stored guide version 4, so the two calls below skip the guide and
        // route by login state alone.
        assertEquals(4, SPEngine.getSPEngine().getInt("guide_version"));

        assertEquals(LoginActivity.class.getName(), routeFromLauncher().getComponent().getClassName());

        SPEngine.getSPEngine().setLoginState(true);
        assertEquals(MainActivity.class.getName(), routeFromLauncher().getComponent().getClassName());
    }

    @Test
    public void aLauncherRecreatedDuringTheSplashOpensTheNextScreenOnlyOnce() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Recreating at 1000 ms, before the splash finishes, and then advancing another 3000 ms
        // gives both the old and the new instance time to run any delayed start.
        controller.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        // The application's shadow collects starts from all activities, so a second start from
        // either instance would show up here.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent next = app.getNextStartedActivity();
        // A second poll returning null proves that only one screen was opened.
        assertNull(app.getNextStartedActivity());
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void guideShowsOnePagePerImageAndTheEnterButtonOnTheLast() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll_point_container);
        View enter = guide.findViewById(R.id.tv_enter);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        // The dots are indicators: the enabled one marks the current page, which is page 0 after
        // setup.
        assertTrue(dots.getChildAt(0).isEnabled() && !dots.getChildAt(1).isEnabled());
        assertEquals(View.GONE, enter.getVisibility());

        // On the last page the enter button is shown and the dots are hidden; moving back to page
        // 2 reverses both.
        pager.setCurrentItem(3);
        assertTrue(dots.getChildAt(3).isEnabled() && !dots.getChildAt(0).isEnabled());
        assertEquals(View.VISIBLE, enter.getVisibility());
        assertEquals(View.GONE, dots.getVisibility());

        pager.setCurrentItem(2);
        assertEquals(View.GONE, enter.getVisibility());
        assertEquals(View.VISIBLE, dots.getVisibility());

        // Logged in before the click, so enter routes to MainActivity and the guide finishes
        // itself.
        SPEngine.getSPEngine().setLoginState(true);
        pager.setCurrentItem(3);
        enter.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    /**
     * EventBus subscriber that records the key of every EventEntity posted while it is registered.
     */
    public static class NetChanges {
        final List<String> keys = new ArrayList<>();

        @Subscribe
        public void onEvent(EventEntity event) {
            keys.add(event.key);
        }
    }

    @Test
    public void theAppsOneNetworkReceiverPostsOnlyRealChanges() {
        Context app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network; null stands for having no active network.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetChanges changes = new NetChanges();
        EventBus.getDefault().register(changes);
        // The expected counts are cumulative. Index 0 (null) posts nothing, each switch between
        // null and Wi-Fi at indexes 1, 2 and 3 posts one event, and the repeated Wi-Fi at index 4
        // posts nothing.
        NetworkInfo[] states = {null, wifi, null, wifi, wifi};
        int[] posted = {0, 1, 2, 3, 3};
        for (int i = 0; i < states.length; i++) {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(states[i]);
            app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
            // Idling lets the broadcast receiver and main-thread delivery run before the events
            // are counted.
            shadowOf(getMainLooper()).idle();
            assertEquals("after broadcast " + i, posted[i], changes.keys.size());
        }
        // The third event, posted when Wi-Fi went back to null at broadcast 2, has the key
        // "net_change".
        assertEquals("net_change", changes.keys.get(2));
        // Unregistering keeps this subscriber from collecting events from other tests that use the
        // default bus.
        EventBus.getDefault().unregister(changes);
    }
}

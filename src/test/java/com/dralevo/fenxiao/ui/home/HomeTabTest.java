/*
 * Builds MainActivity with Robolectric against the shared AppServer and checks its home tab. It
 * covers the sections of the home RecyclerView, a ViewPager with the home page plus one page per
 * classify, paging inside a classify page, a refresh that survives leaving the page, and the
 * title's search and play buttons. Text and gestures come from CourseScreensTest's shown, touch
 * and pullUp. Tests that add server rows or change the VodSPEngine singleton put them back in
 * finally.
 */
package com.dralevo.fenxiao.ui.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dralevo.core.view.PagerSlidingTabStrip;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.EmptyPlayActivity;
import com.dralevo.fenxiao.activity.HomeSearchActivity;
import com.dralevo.fenxiao.activity.MainActivity;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.testing.TestServer;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.bgabanner.BGABanner;

import server.AppServer;

import static com.dralevo.fenxiao.ui.home.CourseScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's home tab: its sections filled from the server stand-in, one tab per classify
 * (an empty one ends its list), and the search box and play icon in its title.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Test
    public void homeTabFillsItsSectionsAndAddsOnePagePerClassify() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        RecyclerView home = main.findViewById(R.id.recycler_view);
        // 3 pages means the home page plus two classifies, and at least 11 home rows must be
        // present before the sections are read.
        TestServer.waitUntil(() -> pager.getAdapter().getCount() == 3 && home.getAdapter().getItemCount() >= 11);

        // The tab titles must come first and in this order; startsWith allows more text after
        // them.
        assertTrue(shown(main.<PagerSlidingTabStrip>findViewById(R.id.psts)).startsWith("首页|健康|育儿|"));
        String sections = shown(home);
        // The banner must hold one item per row of the server's banners table, which is 2 here.
        assertEquals(2, main.<BGABanner>findViewById(R.id.banner).getItemCount());
        // plates, the latest series, the dynamic courses under their prefecture, the featured list
        assertTrue(sections, sections.contains("精品课|免费|") && sections.contains("育儿系列课"));
        assertTrue(sections, sections.contains("免费|更多|免费健康讲座|"));
        assertTrue(sections, sections.contains("精品课程|") && sections.contains("儿童睡眠指南"));

        pager.setCurrentItem(1);
        RecyclerView health = main.findViewById(R.id.recycler_fragment);
        TestServer.waitUntil(() -> health.getAdapter().getItemCount() == 2);
        String page = shown(health);
        assertTrue(page, page.contains("营养入门第一课") && page.contains("免费健康讲座"));
        // Only courses in this classify are listed, so c2's title must be absent.
        assertFalse(page.contains("儿童睡眠指南"));
    }

    @Test
    public void aCategoryWithoutCoursesShowsItsEmptyPageAndPullingUpAsksForNoMore() {
        // A classify with no courses becomes the fourth page, after the 3 existing ones.
        JsonObject empty = new JsonObject();
        empty.addProperty("classify_id", "k9");
        empty.addProperty("classify_name", "空类");
        server.table("classifies").add(empty);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager pager = main.findViewById(R.id.view_pager);
            TestServer.waitUntil(() -> pager.getAdapter().getCount() == 4);
            pager.setCurrentItem(3);
            // "tab0" finds the home tab fragment. Its pages are found by FragmentPagerAdapter's
            // "android:switcher:<pager id>:<position>" tag.
            Fragment home = main.getSupportFragmentManager().findFragmentByTag("tab0");
            View page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":3").getView();
            TestServer.waitUntil(() -> page.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
            assertEquals("冷风徐来，空空如也~", ((TextView) page.findViewById(R.id.tv_empty_describe)).getText().toString());

            // Pulling up on the empty list must leave it with 0 rows.
            CourseScreensTest.pullUp(page.findViewById(R.id.srl_refresh));
            assertEquals(0, page.<RecyclerView>findViewById(R.id.recycler_fragment).getAdapter().getItemCount());
        } finally {
            // The row is removed by the same object reference that was added.
            server.table("classifies").remove(empty);
        }
    }

    @Test
    public void pullingUpACategoryBeforeItsFirstPageArrivesStillShowsThatPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        TestServer.waitUntil(() -> pager.getAdapter().getCount() == 3);
        pager.setCurrentItem(2);
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("tab0");
        View page = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":2").getView();
        RecyclerView list = page.findViewById(R.id.recycler_fragment);
        // The count is checked right after switching pages, so the pull-up below happens before
        // the first page has loaded.
        assertEquals(0, list.getAdapter().getItemCount());

        CourseScreensTest.pullUp(page.findViewById(R.id.srl_refresh));
        // The first page must still be shown after the early pull-up.
        TestServer.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        String shown = shown(list);
        assertTrue(shown, shown.contains("儿童睡眠指南") && shown.contains("育儿系列课"));
    }

    @Test
    public void theHomePageLeftDuringARefreshShowsThatRefreshOnReturn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        RecyclerView home = main.findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> home.getAdapter().getItemCount() >= 11);
        // With a copy of the first banner added, the next refresh returns 3 banners instead of 2.
        JsonObject banner = server.table("banners").get(0).getAsJsonObject().deepCopy();
        server.table("banners").add(banner);
        try {
            View refresh = main.findViewById(R.id.simple_refresh);
            // The finger goes down at 100, makes a 20px move and then a 580px move down to 700,
            // and lifts there, pulling the home list down to refresh.
            CourseScreensTest.touch(refresh, MotionEvent.ACTION_DOWN, 100);
            CourseScreensTest.touch(refresh, MotionEvent.ACTION_MOVE, 120);
            CourseScreensTest.touch(refresh, MotionEvent.ACTION_MOVE, 700);
            CourseScreensTest.touch(refresh, MotionEvent.ACTION_UP, 700);
            // Leaving the home page and returning without animation while the refresh is pending;
            // the banner reaching 3 shows that the result was applied after the return.
            pager.setCurrentItem(2, false);
            pager.setCurrentItem(0, false);
            TestServer.waitUntil(() -> main.<BGABanner>findViewById(R.id.banner).getItemCount() == 3);
        } finally {
            server.table("banners").remove(banner);
        }
    }

    @Test
    public void titleOpensSearchAndThePlayIconResumesTheLastCourseOrOpensTheEmptyPlayer() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_search_container).performClick();
        assertEquals(HomeSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // VodSPEngine is a shared singleton, so its course and series flag are saved and restored
        // in finally.
        VodSPEngine played = VodSPEngine.getInstance();
        VodCourseBean before = played.getVodCourseBean();
        boolean wasSeries = played.isSeries();
        try {
            // With no last course stored, the play icon must open EmptyPlayActivity.
            played.setVodCourseBean(null);
            main.findViewById(R.id.iv_play).performClick();
            assertEquals(EmptyPlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

            // With c1 stored as the last course, course_type 0 and not a series, the icon must
            // open VodAudioActivity with c1's id.
            VodCourseBean last = new VodCourseBean();
            last.course_id = "c1";
            last.course_type = 0;
            played.setVodCourseBean(last);
            played.setIsSeries(false);
            main.findViewById(R.id.iv_play).performClick();
            Intent resume = shadowOf(main).getNextStartedActivity();
            assertEquals(VodAudioActivity.class.getName(), resume.getComponent().getClassName());
            assertEquals("c1", resume.getStringExtra("course_id"));
        } finally {
            played.setVodCourseBean(before);
            played.setIsSeries(wasSeries);
        }
    }
}

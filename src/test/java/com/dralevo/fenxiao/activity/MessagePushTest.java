/*
 * Tests the message centre, the official and earning notice lists, pushed broadcasts and promotion
 * pages under Robolectric against one shared AppServer. The @Before method logs in as u1 before
 * each test and clears the red-dot flag and the earning position, so state set by a push in one
 * test does not leak into the next. push sends a broadcast the manifest's receiver takes, then
 * idles the main looper so the receiver and any UI work it posts run before the assertions.
 * Notices a test adds are removed in finally blocks, because the server's notice table decides
 * what the screens show first.
 */
package com.dralevo.fenxiao.activity;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.testing.TestServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Calendar;

import cn.jpush.android.api.JPushInterface;
import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre, the notice lists, pushed messages through JPushReceiver and the promotion's web page. */
@RunWith(RobolectricTestRunner.class)
public class MessagePushTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void login() {
        SPEngine.getSPEngine().getUserInfo().setAccess_token(server.find("users", "user_id", "u1").get("token").getAsString());
        SPEngine.getSPEngine().setLoginState(true);
        // Cleared before each test so the earning bubble starts hidden.
        SPEngine.getSPEngine().getUserInfo().setEmailRedPointState(false);
        SPEngine.getSPEngine().getUserInfo().setEarningPosition("");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Sends a push broadcast as the JPush service would; the manifest's receiver takes it. */
    private static void push(String action, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Runs the receiver and anything it posts to the main thread before returning.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void officialNoticesLoadTenAtATimeAndTheNextPageOnScroll() {
        long now = System.currentTimeMillis();
        // Twelve notices with positions 10001 to 10012 and rising times. Newest first, the first
        // page holds "公告12" down to "公告3"; the next page brings "公告2" and "公告1", so row 10 is
        // "公告2" with content "第2条".
        for (int i = 1; i <= 12; i++) {
            JsonObject notice = new JsonObject();
            notice.addProperty("title", "公告" + i);
            notice.addProperty("content", "第" + i + "条");
            notice.addProperty("position", 10000 + i);
            notice.addProperty("create_time", now + i);
            server.table("notices").add(notice);
        }
        try {
            OfficialNoticeListActivity activity = Robolectric.setupActivity(OfficialNoticeListActivity.class);
            ListView list = (ListView) activity.findViewById(R.id.lv_custom_manager);
            TestServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
            assertEquals("公告12", text(list.getAdapter().getView(0, null, list), R.id.tv_title));
            // After loading, the highest position seen is stored as the official position.
            assertEquals("10012", SPEngine.getSPEngine().getUserInfo().getOfficialPosition());

            // Selecting the tenth and last row brings the list to its end, which triggers the next
            // page.
            list.setSelection(9);
            TestServer.waitUntil(() -> {
                // Each poll moves the main looper's clock on 20 ms, so delayed scroll callbacks
                // run.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
                return list.getAdapter().getCount() > 10;
            });
            assertEquals("第2条", text(list.getAdapter().getView(10, null, list), R.id.tv_content));
        } finally {
            for (int i = 1; i <= 12; i++) server.table("notices").remove(server.find("notices", "title", "公告" + i));
            // Resets the stored official position for later tests.
            SPEngine.getSPEngine().getUserInfo().setOfficialPosition("");
        }
    }

    @Test
    public void pushedIncomeSetsTheRedDotsAndItsNotificationOpensEarningNotices() {
        JsonObject newest = null;
        // Finds the notice with the highest position, whose content the message centre should
        // show; an empty notices table leaves newest null and the next line throws.
        for (JsonElement notice : server.table("notices")) {
            if (newest == null || notice.getAsJsonObject().get("position").getAsLong() > newest.get("position").getAsLong()) newest = notice.getAsJsonObject();
        }
        String newestContent = newest.get("content").getAsString();
        MessageActivity message = Robolectric.setupActivity(MessageActivity.class);
        // The message centre shows the latest official and earning notices.
        TestServer.waitUntil(() -> text(message.getWindow().getDecorView(), R.id.tv_earning_content).startsWith("收益：¥")
                && text(message.getWindow().getDecorView(), R.id.tv_official_content).equals(newestContent));
        // No earning bubble before any push, because @Before cleared the red point.
        assertEquals(View.GONE, message.findViewById(R.id.tv_earning_bubble).getVisibility());

        long now = System.currentTimeMillis();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED,
                "{\"msg_type\":\"income\",\"position\":\"99\",\"income_money\":\"12.5\",\"send_time\":\"" + now + "\"}");
        assertTrue(SPEngine.getSPEngine().getUserInfo().isEmailRedPointState());
        assertEquals("99", SPEngine.getSPEngine().getUserInfo().getEarningPosition());
        assertEquals("收益：¥12.50", text(message.getWindow().getDecorView(), R.id.tv_earning_content));
        assertEquals(View.VISIBLE, message.findViewById(R.id.tv_earning_bubble).getVisibility());
        // One pushed income gives a bubble count of 1.
        assertEquals("1", text(message.getWindow().getDecorView(), R.id.tv_earning_bubble));

        // Opening an income notification starts EarningNoticeListActivity through the application.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msg_type\":\"income\"}");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EarningNoticeListActivity.class.getName(), opened.getComponent().getClassName());
        // Built with the intent the receiver started, so the list screen sees the same extras.
        EarningNoticeListActivity earnings = Robolectric.buildActivity(EarningNoticeListActivity.class, opened).setup().get();
        ListView list = (ListView) earnings.findViewById(R.id.lv_custom_manager);
        TestServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.tv_earn_counts).startsWith("收益：¥"));
    }

    @Test
    public void anOfficialNoticeFromYesterdayShowsAsYesterdayWithItsTime() {
        // Yesterday at 12:00, so the time shows as "12:00".
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_YEAR, -1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        // Only yesterday within this year shows as "昨天"; on January 1st it is last year's date.
        assumeTrue(noon.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR));
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "昨天的公告");
        notice.addProperty("content", "昨天中午发的");
        notice.addProperty("position", 20000);
        notice.addProperty("create_time", noon.getTimeInMillis());
        server.table("notices").add(notice);
        try {
            MessageActivity message = Robolectric.setupActivity(MessageActivity.class);
            TestServer.waitUntil(() -> text(message.getWindow().getDecorView(), R.id.tv_official_content).equals("昨天中午发的"));
            assertEquals("昨天 12:00", text(message.getWindow().getDecorView(), R.id.tv_official_time));
        } finally {
            // Removed by the same object that was added.
            server.table("notices").remove(notice);
        }
    }

    @Test
    public void aWebPromotionOpensItsPageWithItsUrlAndTitle() {
        MessageActivity message = Robolectric.setupActivity(MessageActivity.class);
        ViewPager pager = (ViewPager) message.findViewById(R.id.message_view_pager);
        // Waits until both promotions, one web and one course, have loaded into the pager.
        TestServer.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The pager lists promotions newest first.
        JsonObject web = server.find("extensions", "type", "web");
        JsonObject course = server.find("extensions", "type", "course");
        // The web promotion is page 0 if its position is higher than the course's, otherwise page
        // 1.
        int index = web.get("position").getAsLong() > course.get("position").getAsLong() ? 0 : 1;
        ((View) pager.getAdapter().instantiateItem(pager, index)).performClick();
        Intent next = shadowOf(message).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());

        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView webView = (WebView) webActivity.findViewById(R.id.webView);
        // The web page loads the promotion's link_to address and shows its extension_title as the
        // title.
        assertEquals(web.get("link_to").getAsString(), shadowOf(webView).getLastLoadedUrl());
        assertEquals(web.get("extension_title").getAsString(), ((TextTitleBar) webActivity.findViewById(R.id.titlebar)).getTitleView().getText().toString());
    }
}

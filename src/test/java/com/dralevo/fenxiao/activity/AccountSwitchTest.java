/*
 * Checks that per-user state is dropped when the logged-in user changes: the stored shop id, the
 * shop id sent with a bill, and the course the video player remembers. Each test logs in by
 * writing a token straight into SPEngine and asking MyApplication to reload the user data. It then
 * waits on the test server's asynchronous answers with TestServer.waitUntil. The playback test
 * registers media durations with ShadowMediaPlayer and records every player created, so it can
 * read which file was loaded last.
 */
package com.dralevo.fenxiao.activity;

import android.app.Activity;
import android.content.Intent;

import com.dralevo.core.data.SPEngine;
import com.dralevo.fenxiao.MyApplication;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.testing.TestServer;
import com.dralevo.fenxiao.ui.vod.VodVideoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * One user logs out and another logs in on the same device: nothing of the first user's shop or
 * played course is left to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** What the login screens do once the server has answered with the user's token. */
    private static void logIn(String userId) {
        // The token has the form the seed users carry, token-<userId>.
        SPEngine.getSPEngine().getUserInfo().setAccess_token("token-" + userId);
        SPEngine.getSPEngine().setLoginState(true);
        // The reload is what changes the shop store that the tests wait on afterwards.
        MyApplication.getInstance().refreshUserData();
    }

    @Test
    public void theNextUserBuysWithoutTheShopOfTheLastUser() {
        logIn("u1"); // u1 has the shop sh1, u2 none
        TestServer.waitUntil(() -> "sh1".equals(ShopSPEngine.getInstance().getShop_id()));
        // u1's session ends before u2 logs in, so nothing of sh1 may reach u2's bill.
        MyApplication.getInstance().logout(0);

        logIn("u2");
        // Posts the bill through the repository and blocks for the first answer. The prepay id
        // returned is the key the server stores the bill under, so the expected shop_id is empty.
        String prepayId = Injection.providePublicRepository().postWXBill("0", "c1", null).blockingFirst().res_data.prepayid;
        assertEquals("", server.find("bills", "prepayid", prepayId).get("shop_id").getAsString());
    }

    @Test
    public void aShopReplyWithoutAShopLeavesNoneStored() {
        logIn("u1");
        TestServer.waitUntil(() -> "sh1".equals(ShopSPEngine.getInstance().getShop_id()));
        logIn("u2"); // no logout between: only the shop reply can clear the store
        // An empty stored id means u2's shop reply overwrote sh1.
        TestServer.waitUntil(() -> ShopSPEngine.getInstance().getShop_id().isEmpty());
    }

    @Test
    public void theNextUserHearsOnlyTheTrialOfTheCourseTheLastUserPlayed() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Captures every MediaPlayer created from here on, so the last one in the list is the
        // player most recently given a source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        VodManager engine = EngineLocator.getEngine();
        // Registers durations of 120000 ms and 30000 ms so the shadow player can prepare these two
        // URLs.
        String full = media("c2.mp4", 120_000);
        String trial = media("c2_free.mp4", 30_000);
        logIn("u1"); // u1 bought the video course c2, u2 has not
        play("c2");
        TestServer.waitUntil(engine::isPlaying);
        // u1 owns c2, so the full file is loaded.
        assertEquals(DataSource.toDataSource(full), players.get(players.size() - 1).getDataSource());
        MyApplication.getInstance().logout(0);
        // Logging out must stop playback before another user logs in.
        assertFalse(engine.isMediaPlaying());

        logIn("u2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The play button opens EmptyPlayActivity only when no course is remembered. This shows
        // that logout also cleared u1's last played course.
        main.findViewById(R.id.iv_play).performClick();
        assertEquals(EmptyPlayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        play("c2");
        TestServer.waitUntil(engine::isPlaying);
        // u2 has not bought c2, so the same course now loads the trial file.
        assertEquals(DataSource.toDataSource(trial), players.get(players.size() - 1).getDataSource());
    }

    private static String media(String file, int duration) {
        String url = server.url() + "files/" + file;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return url;
    }

    /** Opens the video player on the course, as its detail page does. */
    private static void play(String courseId) {
        // A bare Activity is the caller, so the intent that start() sends can be read back from
        // its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VodVideoActivity.start(host, courseId, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        // The player only needs to be created. Its effect is read from the engine and the captured
        // players.
        Robolectric.buildActivity(VodVideoActivity.class, intent).setup();
    }
}

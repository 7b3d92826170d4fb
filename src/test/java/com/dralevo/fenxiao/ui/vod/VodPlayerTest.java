/*
 * Drives the course player screens end to end under Robolectric, against a local server that is
 * started once and shared by every test in the class. Each test logs in, either by setting a token
 * or by a real WeChat-code login. It then registers a duration for each server file URL with
 * ShadowMediaPlayer and opens the player through the course detail page or through
 * VodAudioActivity.start. Playback time is moved forward by idling the paused main looper. The
 * assertions read the shared VodManager and the course and position saved in VodSPEngine.
 */
package com.dralevo.fenxiao.ui.vod;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.CourseDetailActivity;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.data.remote.PublicRepository;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.LoginEntity;
import com.dralevo.fenxiao.engine.entity.WXPayEntity;
import com.dralevo.fenxiao.helper.EngineLocator;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.player.VodManager;
import com.dralevo.fenxiao.testing.TestServer;
import com.dralevo.fenxiao.widgets.CourseBuyTipDialog;
import com.dralevo.fenxiao.widgets.VideoControlView;
import com.dralevo.fenxiao.widgets.dialog.CommentDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course player (VodAudioActivity, VodVideoActivity over VodPlayer) against the server
 * stand-in: media from the server's URLs, pause, seek and saved progress, comments, the series
 * list popup and the trial limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class VodPlayerTest {

    /**
     * Lives for the whole class, so a test that adds rows to it removes them again, as the comment
     * test does.
     */
    private static AppServer server;
    /**
     * Holds every ShadowMediaPlayer created during this test, in creation order. waitUntilPlaying
     * reads the last one, and the series test checks that the size stays 1 to prove no second
     * player was made.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private VodManager engine;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void setUp() {
        engine = EngineLocator.getEngine();
        // The create listener is static on ShadowMediaPlayer, so it is reset for each test to add
        // to this instance's list; otherwise players made later would go to an earlier test's
        // list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Clears the saved course and position so that assertions on them see only this test's
        // writes.
        VodSPEngine.getInstance().setVodCourseBean(null);
        VodSPEngine.getInstance().setCurrentPosition(0);
    }

    @After
    public void stopPlayer() {
        // The player is process-wide: drop this test's course before the next one.
        engine.release();
        engine.setState(0);
    }

    /**
     * Sets the stored token and login flag directly, with no server call; the tests' comments tie
     * each token to a user already on the server.
     */
    private static void loginAs(String token) {
        SPEngine.getSPEngine().getUserInfo().setAccess_token(token);
        SPEngine.getSPEngine().setLoginState(true);
    }

    /** A new user, logged in with a WeChat auth code as the login screen does. */
    private static void loginNewUser(String code) {
        // Registers the code so that the login call below can exchange it; the openid is built
        // from the code, so each code gives its own user.
        server.addWechatCode(code, "openid-" + code, "学员");
        // One-element array so the callback can hand its result out; onFailure leaves it null, so
        // the wait below does not end on a failed login.
        LoginEntity[] login = new LoginEntity[1];
        ApiProvider.getUserApi().login(new ApiCallback() {
            @Override
            public void onSuccess(int id, String result, Object entity) {
                login[0] = (LoginEntity) entity;
            }

            @Override
            public void onFailure(int id, String message) {
            }
        }, code, null, code, null, null, null, null);
        // The callback arrives asynchronously, so the token is read only after it has set the
        // result.
        TestServer.waitUntil(() -> login[0] != null);
        loginAs(login[0].res_data.access_token);
    }

    /**
     * The second MediaInfo argument is Robolectric's preparation delay in ms, so media("c3.mp3",
     * 60_000) gives a 60 s track ready at once under server.url() + "files/c3.mp3".
     */
    private static String media(String file, int duration) {
        String url = server.url() + "files/" + file;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return url;
    }

    /**
     * Advances the paused main looper's clock by millis, running the tasks that fall due; the
     * shadow player's position follows this clock, which is how the tests make playback time pass.
     */
    private static void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A blank activity used only as a launcher, whose next started intent is then checked.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Asserts the class that was launched, then builds it from that same intent so that its extras
     * reach the new activity.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The course page from CourseNavigator, then the player from its bottom button (course owned or joined). */
    private static <T extends Activity> T openFromNavigator(String courseId, Class<T> player) {
        Activity host = host();
        CourseNavigator.openCourse(host, courseId, false, false, false);
        CourseDetailActivity detail = next(host, CourseDetailActivity.class);
        // Waits until the label differs from the plain buy text; only then does the click lead to
        // the player, as the next call asserts.
        TestServer.waitUntil(() -> detail.findViewById(R.id.tv_buy) != null // shown once the detail has loaded
                && !detail.getString(R.string.buy).contentEquals(((TextView) detail.findViewById(R.id.tv_buy)).getText()));
        detail.findViewById(R.id.tv_buy).performClick();
        return next(detail, player);
    }

    private static VodAudioActivity openSeries(String sCourseId, boolean bought) {
        Activity host = host();
        // Opens the player straight on series s1 at the given sub-course, passing whether s1 was
        // bought.
        VodAudioActivity.start(host, "s1", false, sCourseId, bought);
        return next(host, VodAudioActivity.class);
    }

    /**
     * After playback starts, checks that the newest player was given this URL, so a player that is
     * still running from another source fails the test.
     */
    private void waitUntilPlaying(String url) {
        TestServer.waitUntil(engine::isPlaying);
        assertEquals(DataSource.toDataSource(url), players.get(players.size() - 1).getDataSource());
    }

    /**
     * Idles 50 ms first so that pending adapter and layout work runs; only attached children are
     * read, so rows that are not laid out are missed.
     */
    private static List<String> texts(RecyclerView list, int id) {
        idle(50);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    @Test
    public void audioCoursePlaysSeeksByTheSkipButtonsAndSavesProgressOnPause() {
        loginAs("token-u1"); // u1 joined the free audio course c3
        String url = media("c3.mp3", 60_000);
        VodAudioActivity page = openFromNavigator("c3", VodAudioActivity.class);
        waitUntilPlaying(url);
        assertEquals(60_000, engine.getDuration());
        assertEquals("c3", VodSPEngine.getInstance().getVodCourseBean().course_id);

        // With playback starting at 0, from is about 1_000 here.
        idle(1000);
        long from = engine.getPosition();
        page.findViewById(R.id.iv_audio_forward).performClick();
        // idle(0) runs pending tasks without moving the clock, so the position is read with
        // exactly the 15_000 skip added.
        idle(0);
        assertEquals(from + 15_000, engine.getPosition());
        assertTrue(engine.isPlaying());

        idle(2000);
        page.findViewById(R.id.iv_video_play_pause).performClick();
        assertFalse(engine.isPlaying());
        // The two seconds played since the skip give from + 17_000, saved at the moment of the
        // pause.
        assertEquals(from + 17_000, VodSPEngine.getInstance().getCurrentPosition());
        idle(600);
        // With from at 1_000, the paused 18_000 ms shows as 00:18; the 600 ms idle lets the label
        // refresh while the position stays put.
        assertEquals("00:18", ((TextView) page.findViewById(R.id.tv_time_current)).getText().toString());
    }

    @Test
    public void videoCoursePlaysSeeksByTheSeekBarAndSavesProgressOnPause() {
        loginAs("token-u1"); // u1 bought the video course c2
        String url = media("c2.mp4", 120_000);
        VodVideoActivity page = openFromNavigator("c2", VodVideoActivity.class);
        waitUntilPlaying(url);
        assertEquals("儿童睡眠指南", ((TextView) page.findViewById(R.id.tv_video_title)).getText().toString());

        SeekBar bar = page.findViewById(R.id.seekbar);
        // The assertion below implies a 1000-step bar, since 500/1000 of 120_000 ms is 60_000; the
        // seek comes from calling the stop-tracking callback, as releasing the thumb would.
        bar.setProgress(500);
        ((VideoControlView) page.findViewById(R.id.video_view)).onStopTrackingTouch(bar);
        idle(0);
        assertEquals(60_000, engine.getPosition());

        page.findViewById(R.id.iv_video_play_pause).performClick();
        assertFalse(engine.isPlaying());
        // The pause comes right after a zero-length idle, so the saved value is exactly the seek
        // target.
        assertEquals(60_000, VodSPEngine.getInstance().getCurrentPosition());
        page.findViewById(R.id.iv_video_play_pause).performClick();
        assertTrue(engine.isPlaying());
    }

    @Test
    public void progressKeepsBeingSavedAfterASeekWhilePlaying() {
        loginAs("token-u1");
        String url = media("c3.mp3", 60_000);
        VodAudioActivity page = openFromNavigator("c3", VodAudioActivity.class);
        waitUntilPlaying(url);

        page.findViewById(R.id.iv_audio_forward).performClick();
        TestServer.waitUntil(() -> VodSPEngine.getInstance().getCurrentPosition() >= 15_000);
    }

    @Test
    public void reopeningACourseKeepsItsSavedPositionWhileTheMediaIsStillLoading() {
        loginAs("token-u1");
        String url = media("c3.mp3", 60_000);
        VodAudioActivity page = openFromNavigator("c3", VodAudioActivity.class);
        waitUntilPlaying(url);
        idle(5000);
        page.findViewById(R.id.iv_video_play_pause).performClick();
        // Read right after the pause, before any more time passes.
        int saved = VodSPEngine.getInstance().getCurrentPosition(); // about 5 s in
        engine.release(); // as after a restart of the app: no player, no course, the saved position kept
        engine.setState(0);

        // A 3000 ms preparation delay; the 1000 ms idle below stays inside it, so the player is
        // still preparing when the saved position is checked against the value from before the
        // release.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60_000, 3000)); // a slow network
        openFromNavigator("c3", VodAudioActivity.class);
        idle(1000); // still loading
        assertEquals(saved, VodSPEngine.getInstance().getCurrentPosition());
    }

    @Test
    public void commentsAreListedAndPostedWithSendOffWhileTheTextIsBlank() {
        loginAs("token-u1");
        // Registered but not checked; the test is about comments, not playback.
        media("c1_free.mp3", 60_000); // u1 has not bought c1: the server hands out its free part
        Activity host = host();
        VodAudioActivity.start(host, "c1", false);
        VodAudioActivity page = next(host, VodAudioActivity.class);
        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Waits for the comment that already exists on the server to be listed.
        TestServer.waitUntil(() -> texts(list, R.id.tv_content).contains("讲得很清楚"));

        page.findViewById(R.id.tv_vod_bottom_tab_biji).performClick();
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        View send = dialog.findViewById(R.id.tv_commit);
        EditText edit = dialog.findViewById(R.id.et_content);
        // Send stays off for empty and whitespace-only text and turns on once the text holds
        // something else.
        assertFalse(send.isEnabled());
        edit.setText("   ");
        assertFalse(send.isEnabled());
        edit.setText("收获很大");
        assertTrue(send.isEnabled());
        send.performClick();

        // The new comment appears first, above the older one.
        TestServer.waitUntil(() -> texts(list, R.id.tv_content).indexOf("收获很大") == 0);
        assertEquals("c1", server.find("comments", "content", "收获很大").get("course_id").getAsString());
        assertEquals(List.of("收获很大", "讲得很清楚"), texts(list, R.id.tv_content));
        // Removes the posted row so that later tests see only the comments the server started
        // with.
        server.table("comments").remove(server.find("comments", "content", "收获很大"));
    }

    @Test
    public void aSeriesNotBoughtStopsAfterItsTrialCourseWithTheBuyDialog() {
        loginAs("token-u2"); // u2 has not bought the series s1; sc1 is its trial course
        String url = media("sc1.mp3", 30_000);
        media("sc2.mp3", 40_000);
        VodAudioActivity page = openSeries("sc1", false);
        waitUntilPlaying(url);

        // 31_000 ms runs past the end of the 30_000 ms trial track.
        idle(31_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CourseBuyTipDialog && dialog.isShowing());
        assertFalse(engine.isPlaying());
        assertEquals("sc1", engine.getCourse().s_course_id);
        dialog.dismiss();

        page.findViewById(R.id.tv_vod_bottom_tab_sub_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> texts(list, R.id.tv_sub_course_title).size() == 2);
        // Tapping the second entry without owning the series shows another dialog instead of
        // switching; the single player and the course that is still sc1 show that nothing was
        // loaded.
        list.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, players.size());
        assertEquals("sc1", engine.getCourse().s_course_id);
    }

    @Test
    public void theSeriesListPopupSwitchesToAnotherCourseOnceBought() {
        // A fresh user, so the purchase below leaves the other tests' users unchanged.
        loginNewUser("vod-series-buyer");
        PublicRepository repository = Injection.providePublicRepository();
        // blockingFirst waits for the bill; once the server marks it paid, confirming it makes the
        // user the owner of s1.
        WXPayEntity.WXPayBean bill = repository.postWXBill("0", "s1", null).blockingFirst().res_data;
        server.markPaid(bill.prepayid);
        assertTrue(repository.confirmWeChatBill(bill.prepayid, "0").blockingFirst().isSuccess());
        String first = media("sc1.mp3", 30_000);
        String second = media("sc2.mp3", 40_000);
        VodAudioActivity page = openSeries("sc1", true);
        waitUntilPlaying(first);

        page.findViewById(R.id.tv_vod_bottom_tab_sub_list).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> texts(list, R.id.tv_sub_course_title).size() == 2);
        assertEquals("第二讲 辅食添加", texts(list, R.id.tv_sub_course_title).get(1));
        list.getChildAt(1).performClick();

        // Waits for both the switch to sc2 and playback; waitUntilPlaying then checks that the
        // newest player got sc2's URL.
        TestServer.waitUntil(() -> "sc2".equals(engine.getCourse().s_course_id) && engine.isPlaying());
        waitUntilPlaying(second);
        assertEquals("sc2", VodSPEngine.getInstance().getVodCourseBean().s_course_id);
    }
}

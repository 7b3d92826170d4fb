/*
 * Drives the course detail screen and the screens around it against the test server on a 360 by
 * 1600 dp screen. Each test logs in either as a seed user or as a fresh user made through a WeChat
 * auth code. It opens screens through the same entry points the app uses and waits on asynchronous
 * answers with TestServer.waitUntil. Payment is followed as far as the intent sent to the WeChat
 * package and the bill the server stored. The tests mark bills paid on the server themselves to
 * see the screen change. Shared helpers read shown text, click by id and catch the next WeChat
 * intent.
 */
package com.dralevo.fenxiao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.bean.VodCourseBean;
import com.dralevo.fenxiao.data.VodSPEngine;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.engine.entity.LoginEntity;
import com.dralevo.fenxiao.engine.entity.ShopInfoEntity;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.testing.TestServer;
import com.dralevo.fenxiao.ui.series.SubscribeSeriesActivity;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.dralevo.fenxiao.ui.vod.VodVideoActivity;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course detail screen against the server stand-in: opened from CourseNavigator (single course
 * and series), joining a free course, buying through WeChat's pay request (also from a search
 * result), the shop shelf, sharing and the materials tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CourseDetailTest {

    private static AppServer server;
    /**
     * A plain activity used to open screens, so each test can read the intents it starts from its
     * shadow. It is rebuilt before every test.
     */
    private Activity from;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** WeChat itself is absent: the OpenSDK only looks for its package, certificate and pay entry. */
    @Before
    public void installWeChat() throws Exception {
        // Reads the SDK's expected signature by reflection, so the installed package passes the
        // signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.pay.ui.PayEntryUI");
        // Installing through the shadow package manager makes the package visible to the SDK's
        // later lookups.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Logs in a seed user with its seed token, which another test's login may have replaced. */
    private static void loginAs(String userId) {
        String accessToken = "token-" + userId;
        // The server and the local store get the same token, so the requests that follow are
        // accepted as this user.
        server.find("users", "user_id", userId).addProperty("token", accessToken);
        SPEngine.getSPEngine().getUserInfo().setAccess_token(accessToken);
        SPEngine.getSPEngine().setLoginState(true);
    }

    /** A new account through WeChat's auth code, as the login screen makes one. */
    private static void loginNewUser() {
        // A random code gives each call a distinct WeChat openid, and so a user separate from
        // every earlier one.
        String code = UUID.randomUUID().toString();
        server.addWechatCode(code, "openid-" + code, "学员");
        LoginEntity[] login = new LoginEntity[1];
        // The login answer arrives asynchronously. The one-element array carries the result out of
        // the lambda for waitUntil to poll.
        ApiProvider.getUserApi().login(new Callback(result -> login[0] = (LoginEntity) result), code, null, code, null, null, null, null);
        TestServer.waitUntil(() -> login[0] != null);
        // Stores the new account's token the way the login screen would, so later requests run as
        // that user.
        SPEngine.getSPEngine().getUserInfo().setAccess_token(login[0].res_data.access_token);
        SPEngine.getSPEngine().setLoginState(true);
    }

    /** Opens the course as the lists do and waits for its bottom bar. */
    private CourseDetailActivity open(String courseId, boolean isSeries) {
        // The last argument false marks the course as not bought, so the detail screen opens
        // rather than the subscribe page.
        CourseNavigator.openCourse(from, courseId, false, isSeries, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), intent.getComponent().getClassName());
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        TestServer.waitUntil(() -> activity.findViewById(R.id.tv_buy) != null);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects text depth-first from every TextView under the view, one per line, including hidden
     * ones. Assertions can then look for strings without knowing the layout. Views that are
     * neither a TextView nor a group add nothing.
     */
    private static String shownTexts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Polls the activity's started intents until one targets the WeChat package. Each intent read
     * is consumed, so any non-WeChat intents before it are discarded.
     */
    private static Intent nextWeChatIntent(Activity activity) {
        Intent[] sent = new Intent[1];
        TestServer.waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && "com.tencent.mm".equals(next.getComponent().getPackageName())) {
                sent[0] = next;
            }
            return sent[0] != null;
        });
        return sent[0];
    }

    @Test
    public void courseAndSeriesOpenFromTheNavigatorWithTheServersData() {
        loginAs("u1");
        // u1 has not bought c1, so the bar offers to buy it and shows its distribution reward.
        CourseDetailActivity course = open("c1", false);
        // The list fills only after the detail request answers, so the test waits for a known
        // lesson title before reading all texts.
        TestServer.waitUntil(() -> shownTexts(course.findViewById(R.id.recycler_view)).contains("营养入门第一课"));
        String shown = shownTexts(course.findViewById(R.id.recycler_view));
        assertTrue(shown, shown.contains("¥19.90") && shown.contains("陈教授") && shown.contains("购买后永久收听"));
        assertEquals("购买", text(course, R.id.tv_buy));
        assertEquals("分销赚¥5.00", text(course, R.id.tv_distribute));

        // The series flag makes the same screen load a series, whose lessons are listed.
        CourseDetailActivity series = open("s1", true);
        TestServer.waitUntil(() -> shownTexts(series.findViewById(R.id.recycler_view)).contains("第一讲 新生儿护理"));
        shown = shownTexts(series.findViewById(R.id.recycler_view));
        assertTrue(shown, shown.contains("育儿系列课") && shown.contains("第二讲 辅食添加") && shown.contains("刘医生"));
        assertEquals("购买", text(series, R.id.tv_buy));

        // A bought series opens its subscribe page instead.
        CourseNavigator.openCourse(from, "s1", false, true, true);
        Intent subscribe = shadowOf(from).getNextStartedActivity();
        assertEquals(SubscribeSeriesActivity.class.getName(), subscribe.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(SubscribeSeriesActivity.class, subscribe).setup().get();
        // The subscribe page loads its lessons itself. Seeing the second lesson shows that its
        // request answered too.
        TestServer.waitUntil(() -> shownTexts(page.findViewById(R.id.recycler_view)).contains("第二讲 辅食添加"));
    }

    @Test
    public void joiningAFreeCourseOpensItAndAddsItToMyCourses() {
        // A new user, so the free course is not yet joined.
        loginNewUser();
        CourseDetailActivity activity = open("c3", false);
        assertEquals("免费加入", text(activity, R.id.tv_buy));

        // Joining switches the button to 去观看 and starts the audio player for the course.
        click(activity, R.id.tv_buy);
        TestServer.waitUntil(() -> "去观看".equals(text(activity, R.id.tv_buy)));
        assertEquals(VodAudioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        CourseEntity[] mine = new CourseEntity[1];
        // Reads my courses through the API rather than a screen, to prove the join was stored on
        // the server.
        ApiProvider.getUserApi().getMyCourses(new Callback(result -> mine[0] = (CourseEntity) result), "0", 20);
        TestServer.waitUntil(() -> mine[0] != null);
        List<String> ids = new ArrayList<>();
        for (CourseBean bean : mine[0].res_data.course_info_list) {
            ids.add(bean.course_id);
        }
        assertTrue(ids.toString(), ids.contains("c3"));
    }

    @Test
    public void buyingHandsTheBillToWeChatAndCountsOnlyOnceThePaymentIsMade() {
        loginNewUser();
        CourseDetailActivity activity = open("c1", false);
        click(activity, R.id.tv_buy);
        // The pay dialog is the latest dialog after the buy click, and it shows the course price.
        Dialog payDialog = ShadowDialog.getLatestDialog();
        assertEquals("¥19.90", ((TextView) payDialog.findViewById(R.id.tv_pay_money)).getText().toString());
        payDialog.findViewById(R.id.btn_wx_pay).performClick();

        // The prepay id sent to WeChat is the key of the bill the server stored.
        String prepayId = nextWeChatIntent(activity).getStringExtra("_wxapi_payreq_prepayid");
        assertEquals("c1", server.find("bills", "prepayid", prepayId).get("course_id").getAsString());
        // paid stays 0 until the server marks the bill, so reopening the course still offers to
        // buy.
        assertEquals("0", server.find("bills", "prepayid", prepayId).get("paid").getAsString());
        assertEquals("购买", text(open("c1", false), R.id.tv_buy));

        // Marking the bill paid on the server, with no pay answer from WeChat, is enough for a
        // fresh open to show the course as bought.
        server.markPaid(prepayId);
        assertEquals("去观看", text(open("c1", false), R.id.tv_buy));
    }

    @Test
    public void aSearchResultPaidForOpensAsBought() throws Exception {
        loginNewUser();
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_input);
        ListView results = search.findViewById(R.id.listview);
        // The first result for this keyword is a series, which the search opens in the detail
        // screen.
        input.setText("系列");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.waitUntil(() -> results.getAdapter().getCount() > 0);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), open.getComponent().getClassName());
        CourseDetailActivity series = Robolectric.buildActivity(CourseDetailActivity.class, open).setup().get();
        TestServer.waitUntil(() -> series.findViewById(R.id.tv_buy) != null);

        click(series, R.id.tv_buy);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wx_pay).performClick();
        // The bill is marked paid before the pay answer arrives. The entry activity's handling of
        // the answer therefore finds it paid.
        server.markPaid(nextWeChatIntent(series).getStringExtra("_wxapi_payreq_prepayid"));
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        // Builds the pay entry activity the way WeChat would open it, through LoginFlowTest's
        // helper.
        WXPayEntryActivity entry = LoginFlowTest.<WXPayEntryActivity>weChatAnswersTo("WXPayEntryActivity").get();
        entry.onResp(paid);
        // Waiting for the entry activity to finish lets its handling complete before the result
        // list is used again.
        TestServer.waitUntil(entry::isFinishing);
        // Clicking the same result again now opens the subscribe page. The purchase reached the
        // search screen without a new search.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertEquals(SubscribeSeriesActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addToShopAndRemoveFollowTheServersShelf() {
        loginAs("u1");
        ShopInfoEntity shop = new ShopInfoEntity();
        shop.res_data = new ShopInfoEntity.ShopInfo();
        shop.res_data.shop_id = "sh1";
        // Stores shop sh1 directly, so the detail screen shows the shelf button without a shop
        // request.
        ShopSPEngine.getInstance().setShopInfoEntity(shop);
        CourseDetailActivity activity = open("c2", false);
        // The test works from either starting state. shelved picks the expected label, and each
        // click must flip both the label and the server's list.
        boolean shelved = shelved("c2");
        String[] labels = {"上架到店铺", "已上架"};
        assertEquals(labels[shelved ? 1 : 0], text(activity, R.id.tv_add_shop));

        click(activity, R.id.tv_add_shop);
        // First click flips the state. For example, if c2 was not shelved, the label goes from
        // 上架到店铺 to 已上架 and the server's list gains c2.
        TestServer.waitUntil(() -> labels[shelved ? 0 : 1].equals(text(activity, R.id.tv_add_shop)));
        assertEquals(!shelved, shelved("c2"));

        click(activity, R.id.tv_add_shop);
        // Second click brings both back to the start.
        TestServer.waitUntil(() -> labels[shelved ? 1 : 0].equals(text(activity, R.id.tv_add_shop)));
        assertEquals(shelved, shelved("c2"));
    }

    private static boolean shelved(String courseId) {
        // Looks up the id in shop sh1's courses array. JsonArray.contains compares by equals,
        // hence the JsonPrimitive.
        return server.find("shops", "shop_id", "sh1").getAsJsonArray("courses").contains(new JsonPrimitive(courseId));
    }

    @Test
    public void shareCopiesTheCourseLinkAndSendsItToWeChat() {
        loginAs("u1");
        CourseDetailActivity activity = open("c3", false);
        // tv_distribute opens the share dialog for this course.
        click(activity, R.id.tv_distribute);
        Dialog share = ShadowDialog.getLatestDialog();
        // The expected link is the server's base url followed by share/course/ and the course id.
        String link = server.url() + "share/course/c3";

        share.findViewById(R.id.tv_share_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link puts it into the first item of the primary clip.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // WeChat's thumbnail is made from the course cover, which the server must hold.
        server.putFile("c3.png", Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAYAAABytg0kAAAAFElEQVR4nGP4z8DwHwyBNIiGiDMAAP+HB/mBjY5kAAAAAElFTkSuQmCC"));
        share.findViewById(R.id.tv_share_course).performClick();
        // Sharing the course sends a web page object to WeChat. Its url and title arrive as intent
        // extras.
        Intent sent = nextWeChatIntent(activity);
        assertEquals(link, sent.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("免费健康讲座", sent.getStringExtra("_wxobject_title"));
    }

    @Test
    public void materialsTabListsTheCoursesPosters() {
        loginAs("u1");
        CourseDetailActivity activity = open("c1", false);
        // Switching to the materials tab starts the poster request. The pager gets its adapter
        // only after the answer.
        click(activity, R.id.tv_tab_sucai);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TestServer.waitUntil(() -> pager.getAdapter() != null && shownTexts(pager).contains("吃对每一餐，健康每一天"));
        // c1 has exactly one poster on the server.
        assertEquals(1, pager.getAdapter().getCount());

        // The title play button resumes the last played course, or opens the empty player.
        VodCourseBean last = new VodCourseBean();
        last.course_id = "c2";
        last.course_type = 1;
        // With this remembered course, the title button must start VodVideoActivity for c2.
        VodSPEngine.getInstance().setVodCourseBean(last);
        VodSPEngine.getInstance().setIsSeries(false);
        click(activity, R.id.titlebar_ibtn_right);
        Intent resumed = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodVideoActivity.class.getName(), resumed.getComponent().getClassName());
        assertEquals("c2", resumed.getStringExtra("course_id"));

        // Clearing the remembered course makes the same button fall back to EmptyPlayActivity.
        VodSPEngine.getInstance().setVodCourseBean(null);
        click(activity, R.id.titlebar_ibtn_right);
        assertEquals(EmptyPlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void touchingThePosterAreaOfTheMaterialsTabBeforeAnyPosterArrivedKeepsTheScreen() {
        loginAs("u1");
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // offline: no posters are asked for
        CourseNavigator.openCourse(from, "c1", false, false, false);
        // The screen is built without waiting for its bar, since no answer arrives while offline.
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        click(activity, R.id.tv_tab_sucai);

        View container = activity.findViewById(R.id.rl_vp_container);
        // A down and an up 100 ms apart at the same point make a tap on the still empty poster
        // area.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
        // 600 ms of simulated time pass, so any delayed tap handling runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        // The screen still stands, and its fragment shows the reload prompt for a bad network.
        assertTrue(shownTexts(activity.findViewById(R.id.fl_fragment_container)).contains("当前网络不好，请重新加载"));
    }

    /**
     * Adapts ApiCallback to a lambda. A failure answer throws AssertionError with the server's
     * message.
     */
    private static final class Callback implements ApiCallback {
        private final java.util.function.Consumer<Object> onResult;

        Callback(java.util.function.Consumer<Object> onResult) {
            this.onResult = onResult;
        }

        @Override
        public void onSuccess(int id, String message, Object result) {
            onResult.accept(result);
        }

        @Override
        public void onFailure(int id, String message) {
            throw new AssertionError(message);
        }
    }
}

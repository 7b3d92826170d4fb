/*
 * Walks the login and payment flows end to end under Robolectric against the test server. An
 * installed package record takes the place of the WeChat app, and the test calls the app's wxapi
 * entry activities with hand-made answers. Before each test, the local login is cleared, the guide
 * version reset and the seed tokens of u1 and u2 remembered. After each test, every activity built
 * through start or track is destroyed and those tokens are written back to the server. Helpers
 * start the next screen from the intent the previous one started, and wait for server answers with
 * TestServer.waitUntil.
 */
package com.dralevo.fenxiao.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.dralevo.core.data.SPEngine;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.fragment.MyInfoFragment;
import com.dralevo.fenxiao.testing.TestServer;
import com.dralevo.zhixiang.wxapi.WXEntryActivity;
import com.dralevo.zhixiang.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login (WeChat and account), mobile binding, the VIP payment and the main screen, against the
 * server stand-in. WeChat is absent: the test answers in its place through the entry activities.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    private static AppServer server;
    /**
     * Every controller built through start or track, so destroyActivities can take each one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Index 0 holds u1's token and index 1 holds u2's, both read before the test runs.
     */
    private final String[] seedTokens = new String[2];

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void resetState() throws Exception {
        seedTokens[0] = token("u1");
        seedTokens[1] = token("u2");
        SPEngine.getSPEngine().clearUserInfo();
        SPEngine.getSPEngine().setLoginState(false);
        // guide_version 0 makes the launcher open the guide, as the first-start test expects. The
        // logged-in test sets 4 to go straight to MainActivity.
        SPEngine.getSPEngine().putInt("guide_version", 0);
        // A WeChat app on the device: the SDK checks its signature before sending it anything.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @After
    public void destroyActivities() {
        // Unregisters them from EventBus, which outlives a test.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        // Logins replace a user's token; other tests on this server use the seeded ones.
        server.find("users", "user_id", "u1").addProperty("token", seedTokens[0]);
        server.find("users", "user_id", "u2").addProperty("token", seedTokens[1]);
    }

    private static String token(String userId) {
        // Reads a user's current token from the server's users collection.
        return server.find("users", "user_id", userId).get("token").getAsString();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Builds with setup() and tracks the controller, so the activity is destroyed after the
        // test.
        return track(Robolectric.buildActivity(type, intent).setup());
    }

    private <T extends Activity> T track(ActivityController<T> controller) {
        controllers.add(controller);
        return controller.get();
    }

    /** Starts the activity that the given one started last, checking its class. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the started intent. If the screen started nothing, the intent is null and
        // getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static void awaitNext(Activity from, Class<?> type) {
        // Only peeks, so the intent stays for next() to consume. It is used where the start
        // follows a server answer.
        TestServer.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
    }

    /** Starts what WeChat answers: the app package's wxapi.<name>, found through the package manager. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> weChatAnswersTo(String name) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The component is the app package plus .wxapi.<name>, where WeChat answers. The class
        // loaded is the name in the resolved ActivityInfo, which need not match that component
        // name.
        Intent intent = new Intent().setComponent(new ComponentName(app.getPackageName(), app.getPackageName() + ".wxapi." + name));
        ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        return Robolectric.buildActivity((Class<T>) Class.forName(info.name), intent).setup();
    }

    private LoginActivity wechatLogin(LoginActivity login, String code) throws Exception {
        login.findViewById(R.id.btn_wechat_login).performClick();
        // The auth request went to the WeChat app.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The answer WeChat would give: success, with the auth code the server was told about.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        WXEntryActivity entry = track(weChatAnswersTo("WXEntryActivity"));
        entry.onResp(resp);
        // The entry activity finishes as soon as it has handed the answer on.
        assertTrue(entry.isFinishing());
        return login;
    }

    @Test
    public void firstStartGoesThroughGuideAndWechatLoginToMain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity launcher = start(LauncherActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // Two simulated seconds let any delayed start in the launcher run before its next screen
        // is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        GuideActivity guide = next(launcher, GuideActivity.class);
        guide.findViewById(R.id.tv_enter).performClick();
        LoginActivity login = next(guide, LoginActivity.class);

        // The server gets this code before the login. The assertions below show it resolves to u1,
        // with u1's bound mobile.
        server.addWechatCode("login-code-1", "wx-openid-1", "张老师");
        // The move to MainActivity follows the server's login answer, so it is awaited before the
        // stored user is checked.
        awaitNext(wechatLogin(login, "login-code-1"), MainActivity.class);
        assertEquals(token("u1"), SPEngine.getSPEngine().getUserInfo().getAccess_token());
        assertEquals("13800000000", SPEngine.getSPEngine().getUserInfo().getMobile());
        assertTrue(SPEngine.getSPEngine().isLoginState());
        assertTrue(login.isFinishing());
        next(login, MainActivity.class);
    }

    @Test
    public void loggedInStartOpensMainWhoseTabsSwitchAndBackTwiceExits() {
        // A stored login with guide_version 4 sends the launcher straight to MainActivity.
        SPEngine.getSPEngine().putInt("guide_version", 4);
        SPEngine.getSPEngine().setLoginState(true);
        SPEngine.getSPEngine().getUserInfo().setAccess_token(token("u1"));
        Context context = RuntimeEnvironment.getApplication();
        Activity launcher = start(LauncherActivity.class, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        MainActivity main = next(launcher, MainActivity.class);

        // The shared config comes from the server.
        TestServer.waitUntil(() -> !SPEngine.getSPEngine().getInvite_join_web_url().isEmpty());
        assertEquals(server.url() + "share/invite", SPEngine.getSPEngine().getInvite_join_web_url());

        // Home starts selected. The tab fragments found by tags tab0 and tab3 are switched by
        // hiding and showing, not by replacement.
        assertTrue(main.findViewById(R.id.ll_tab_home).isSelected());
        main.findViewById(R.id.ll_tab_my).performClick();
        // The fragment transaction is posted, so the looper is idled before checking.
        shadowOf(getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.ll_tab_my).isSelected() && !main.findViewById(R.id.ll_tab_home).isSelected());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab3") instanceof MyInfoFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab3").isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isHidden());
        main.findViewById(R.id.ll_tab_home).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab3").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").isVisible());

        // The first back press does not finish the activity; the second does.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void accountLoginShowsWhileTheVersionIsUnpublishedAndLogsIn() {
        // Edits to this object change what later version requests answer. The deep copy keeps the
        // published values to restore.
        JsonObject version = server.version();
        JsonObject published = version.deepCopy();
        version.addProperty("version_no", "1.0");
        version.addProperty("pub_status", false);
        LoginActivity underReview = start(LoginActivity.class, null);
        View entry = underReview.findViewById(R.id.tv_other_login);
        // The account login entry appears only once the version answer reports version 1.0 as
        // unpublished.
        TestServer.waitUntil(() -> entry.getVisibility() == View.VISIBLE);
        // Restored right after the entry appears, so later version requests see the published
        // values again.
        version.add("pub_status", published.get("pub_status"));
        version.add("version_no", published.get("version_no"));
        entry.performClick();
        OtherLoginActivity other = next(underReview, OtherLoginActivity.class);

        ((EditText) other.findViewById(R.id.et_login_id)).setText("13900000000");
        ((EditText) other.findViewById(R.id.et_login_pwd)).setText("PASSWORD_PLACEHOLDER");
        other.findViewById(R.id.btn_submit).performClick();
        awaitNext(other, MainActivity.class);
        // The account 13900000000 is u2's, so the stored token must become u2's.
        assertEquals(token("u2"), SPEngine.getSPEngine().getUserInfo().getAccess_token());
        assertTrue(SPEngine.getSPEngine().isLoginState());
    }

    @Test
    public void newWechatUserBindsAMobileWithTheSentCode() throws Exception {
        server.addWechatCode("login-code-new", "wx-openid-login-new", "新用户");
        LoginActivity login = wechatLogin(start(LoginActivity.class, null), "login-code-new");
        awaitNext(login, BindMobileActivity.class);
        // This openid is new to the server, so login stays incomplete and the app asks for a
        // mobile.
        assertFalse(SPEngine.getSPEngine().isLoginState());
        BindMobileActivity bind = next(login, BindMobileActivity.class);
        ((TextView) bind.findViewById(R.id.et_mobile)).setText("13700000001");
        bind.findViewById(R.id.btn_next).performClick();
        VerifyCodeActivity verify = next(bind, VerifyCodeActivity.class);

        TestServer.waitUntil(() -> server.lastCode("13700000001") != null);
        // The send button stays disabled once the code has gone out.
        assertFalse(verify.findViewById(R.id.tv_send_msg).isEnabled());
        String code = server.lastCode("13700000001");
        EditText codeInput = (EditText) verify.findViewById(R.id.et_verify_code);
        // Enters a code that differs from the sent one: 1111 if the sent code is 0000, otherwise
        // 0000.
        codeInput.setText(code.equals("0000") ? "1111" : "0000");
        // A wrong code clears the input and the first digit box, and starts no screen.
        TestServer.waitUntil(() -> codeInput.getText().length() == 0);
        assertEquals("", ((TextView) verify.findViewById(R.id.tv_verify_code_1)).getText().toString());
        assertNull(shadowOf(verify).peekNextStartedActivity());

        // The right code binds the mobile to the new user on the server and completes the login.
        codeInput.setText(code);
        awaitNext(verify, MainActivity.class);
        String userId = SPEngine.getSPEngine().getUserInfo().getUser_id();
        assertEquals("13700000001", server.find("users", "user_id", userId).get("phone").getAsString());
        assertEquals("13700000001", SPEngine.getSPEngine().getUserInfo().getMobile());
        assertTrue(SPEngine.getSPEngine().isLoginState());
    }

    @Test
    public void vipAndTheInvitersNewStudentCountOnlyOnceTheServerHasTheBillPaid() throws Exception {
        // A new WeChat user, who is no member yet, invited with u2's code.
        server.addWechatCode("login-code-vip", "wx-openid-login-vip", "会员");
        LoginActivity login = wechatLogin(start(LoginActivity.class, null), "login-code-vip");
        awaitNext(login, BindMobileActivity.class);
        // Consumes the BindMobileActivity intent. The user id already stored belongs to the new
        // account.
        shadowOf(login).getNextStartedActivity();
        String userId = SPEngine.getSPEngine().getUserInfo().getUser_id();
        // orderId is static, so it is cleared first and the wait below sees only this payment's
        // id.
        WXPayEntryActivity.orderId = null;
        RegisterVipActivity register = start(RegisterVipActivity.class, null);
        register.findViewById(R.id.btn_submit).performClick();
        BuyWebActivity buy = next(register, BuyWebActivity.class);
        // Calls the buy page's JS bridge as the page script would, passing the invite code INV002.
        buy.new JsBridge(buy).jsCallAndroidRecommendVIP("INV002");
        TestServer.waitUntil(() -> WXPayEntryActivity.orderId != null);
        JsonObject bill = server.find("bills", "prepayid", WXPayEntryActivity.orderId);
        assertEquals("1", bill.get("profit_type").getAsString());
        assertEquals("INV002", bill.get("invite_code").getAsString());
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals(WXPayEntryActivity.orderId, toWeChat.getStringExtra("_wxapi_payreq_prepayid"));

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity unpaid = track(weChatAnswersTo("WXPayEntryActivity"));
        // A success answer from WeChat alone does not count. The bill is unpaid, so the user stays
        // non-VIP, gets no tutor and no screen opens.
        unpaid.onResp(paid);
        TestServer.waitUntil(unpaid::isFinishing);
        assertEquals(0, SPEngine.getSPEngine().getUserInfo().getIs_vip());
        assertEquals(0, server.find("users", "user_id", userId).get("is_vip").getAsInt());
        assertFalse(server.find("users", "user_id", userId).has("tutor"));
        assertNull(shadowOf(buy).peekNextStartedActivity());

        // Once the server marks the bill paid, a second identical answer makes the user a VIP and
        // opens mobile binding.
        server.markPaid(WXPayEntryActivity.orderId);
        WXPayEntryActivity confirmed = track(weChatAnswersTo("WXPayEntryActivity"));
        confirmed.onResp(paid);
        awaitNext(buy, BindMobileActivity.class);
        assertEquals(1, SPEngine.getSPEngine().getUserInfo().getIs_vip());
        assertEquals(1, server.find("users", "user_id", userId).get("is_vip").getAsInt());
        assertTrue(confirmed.isFinishing());

        // 培训导师: the buyer's tutor is u2, whose card it shows.
        String card = server.url() + "files/card_u2.png";
        // Sets u2's card on the server. The buyer's training screen must show its tutor's card
        // once loaded.
        server.find("users", "user_id", "u2").addProperty("rq_card_address", card);
        TeacherTrainingActivity training = start(TeacherTrainingActivity.class, null);
        TestServer.waitUntil(() -> training.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        assertEquals(card, SPEngine.getSPEngine().getUserInfo().getCardAddress());
        // 业绩管理 of u2: the buyer is its student.
        SPEngine.getSPEngine().getUserInfo().setAccess_token(token("u2"));
        ListView students = start(PerformanceManagerActivity.class, null).findViewById(R.id.lv_sales_record);
        TestServer.waitUntil(() -> students.getAdapter() != null);
        // u2's sales record lists two students, and the new buyer 会员 is row 1.
        assertEquals(2, students.getAdapter().getCount());
        assertEquals("会员", ShopScreensTest.row(students, 1, R.id.tv_name));
    }
}

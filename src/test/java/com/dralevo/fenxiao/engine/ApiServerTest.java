/*
 * Tests of the Volley-based API classes from ApiProvider, and of ApiClient, against the AppServer
 * from TestServer.start. Each request is given an Answer, which records its first success or
 * failure, and await polls until one has arrived. loginByPhone stores the returned token and login
 * state, and loginWithShop also loads the shop so that ShopSPEngine holds its data. Several tests
 * change the server's tables or balances; only the customer-records test removes the rows it adds.
 */
package com.dralevo.fenxiao.engine;

import com.dralevo.core.data.Constants;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiClient;
import com.dralevo.core.lifecycle.ApiDoubleCallback;
import com.dralevo.fenxiao.activity.LoginActivity;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.engine.entity.AccountEntity;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.engine.entity.CustomBuyRecodsEntity;
import com.dralevo.fenxiao.engine.entity.CustomStatisticsEntity;
import com.dralevo.fenxiao.engine.entity.EarningNoticesEntity;
import com.dralevo.fenxiao.engine.entity.IncomeEntity;
import com.dralevo.fenxiao.engine.entity.LoginEntity;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.engine.entity.SalasStatisticsEntity;
import com.dralevo.fenxiao.engine.entity.StudentListEntity;
import com.dralevo.fenxiao.engine.entity.WithdrawHistoryEntity;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.testing.TestServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

import server.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Volley layer (engine/*Api over ApiClient) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {

    /**
     * Shared by all tests of the class; balances and rows changed here stay changed for later
     * tests unless a test removes them.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** Keeps the first answer a request gets. */
    static class Answer implements ApiDoubleCallback {
        /**
         * Written by the callback and read by the polling test thread; because text, entity and
         * failure are written before done, a reader that sees done sees them too.
         */
        volatile boolean done;
        String text;
        Object entity;
        String failure;

        @Override
        public void onSuccess(int id, String result, Object data) {
            text = result;
            entity = data;
            done = true;
        }

        @Override
        public void onFailure(int id, String responseString) {
            failure = responseString;
            done = true;
        }

        @Override
        public void onProgress(double progress) {
        }

        /**
         * Returns this so that a call can wait and read a field in one expression.
         */
        Answer await() {
            TestServer.waitUntil(() -> done);
            return this;
        }
    }

    private static void loginByPhone(String phone) {
        Answer answer = new Answer();
        // Phone login needs only the number; the entity carries the access token that later
        // requests send.
        ApiProvider.getUserApi().getPhoneLogin(answer, phone);
        LoginEntity login = (LoginEntity) answer.await().entity;
        SPEngine.getSPEngine().getUserInfo().setAccess_token(login.res_data.access_token);
        SPEngine.getSPEngine().setLoginState(true);
    }

    /** u1, with its shop loaded as the shop tab loads it. */
    private static void loginWithShop() {
        loginByPhone("13800000000");
        Answer shop = new Answer();
        DataRequestManager.getInstance().loadShopInfo(shop, true);
        shop.await();
    }

    /** The entity one request of the app's answers with. */
    private static Object fetch(Consumer<Answer> request) {
        Answer answer = new Answer();
        request.accept(answer);
        return answer.await().entity;
    }

    /** 累计收益 in the account and the income, 学员贡献 in the students and the shop's sales. */
    private static double[] offers() {
        return new double[]{((AccountEntity) fetch(a -> ApiProvider.getDistributerApi().getDistributerAccount(a))).res_data.customer_offer,
                ((IncomeEntity) fetch(a -> ApiProvider.getDistributerApi().getIncome(a))).res_data.customer_offer,
                ((StudentListEntity) fetch(a -> ApiProvider.getDistributerApi().getStudentList(a, null, "10"))).res_data.student_offer,
                ((SalasStatisticsEntity) fetch(a -> ApiProvider.getMiscApi().getSalasStatistics(a, "10", null))).res_data.student_offer};
    }

    private static JsonObject row(Object... kv) {
        JsonObject row = new JsonObject();
        // Reads the arguments as key/value pairs and stores every value as a string; an odd-length
        // list throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) row.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        return row;
    }

    @Test
    public void earningsAndStudentOfferAreSummedFromSalesAndStudents() {
        loginWithShop();
        double[] before = offers();
        server.table("sales").add(row("shop_id", "sh1", "user_id", "u2", "course_id", "c2", "sale_money", 29.9, "distributer_income", 8));
        server.table("users").add(row("user_id", "u8", "nick_name", "赵同学", "tutor", "u1", "offer_money", 3.5));

        // The new sale's income of 8 raises both customer_offer totals, and the new student of u1
        // with offer_money 3.5 raises both student_offer totals.
        assertArrayEquals(new double[]{before[0] + 8, before[1] + 8, before[2] + 3.5, before[3] + 3.5}, offers(), 0.001);
    }

    @Test
    public void earningNoticesGiveEachSalesIncomeAndTheBalanceAfterItFromTheNewest() {
        loginWithShop();
        double before = server.find("users", "user_id", "u1").get("balance").getAsDouble();
        for (String course : new String[]{"c1", "s1"}) { // distributor income 5, then 20
            // Pays each bill server-side through markPaid, which credits u1's shop with the sale's
            // distributor income.
            server.markPaid(Injection.providePublicRepository().postWXBill("0", course, null).blockingFirst().res_data.prepayid);
        }
        // The withdrawal lowers the live balance afterwards, but each notice keeps the balance
        // right after its own sale: before + 5 + 20 for the newest, before + 5 for the one before
        // it.
        fetch(a -> ApiProvider.getDistributerApi().withdrawToWechat(a, 10f, "张三", "zhangsan"));

        List<EarningNoticesEntity.EarningNoticesInfo> notices =
                ((EarningNoticesEntity) fetch(a -> ApiProvider.getDistributerApi().getEarningNotices(a, null, null, "0"))).res_data.inform_info_list;
        assertEquals("0", notices.get(0).from_type); // 分销收益
        assertEquals(before + 25, notices.get(0).balance, 0.001);
        assertEquals(before + 5, notices.get(1).balance, 0.001);

        // The message centre sends the last position read: it counts the newer ones, the list still starts at the newest.
        EarningNoticesEntity.EarningNoticesBean unread = ((EarningNoticesEntity) fetch(a ->
                ApiProvider.getDistributerApi().getEarningNotices(a, null, notices.get(1).position, "1"))).res_data;
        // Sending the older notice's position with type "1" counts only the newer notice as
        // unread, so the count is "1".
        assertEquals("1", unread.unread_count);
        assertEquals(notices.get(0).position, unread.inform_info_list.get(0).position);
    }

    @Test
    public void customerRecordsListAllOfOneCustomersPurchases() {
        loginWithShop();
        JsonArray sales = server.table("sales");
        int seeded = sales.size();
        for (int i = 0; i < 13; i++) { // 3 more by 王同学, then 10 by another customer
            // The first three rows (i = 0..2) belong to u3 and the other ten to u2; with the
            // seed's purchase, 王同学 has 4 records, the count checked below.
            sales.add(row("shop_id", "sh1", "user_id", i < 3 ? "u3" : "u2", "course_id", "c1", "sale_money", 19.9, "distributer_income", 5, "position", 10000 + i));
        }
        try {
            String customer = null;
            for (CustomStatisticsEntity.CustomBean c : ((CustomStatisticsEntity) fetch(a -> ApiProvider.getMiscApi().getCustomStatistics(a, "10", null))).res_data.customer_info_list) {
                // The customer's shop id is found by nickname in the statistics list and then used
                // to ask for that customer's records.
                if ("王同学".equals(c.customer_info.nick_name)) customer = c.shop_customer_id;
            }
            String id = customer;
            assertEquals(4, ((CustomBuyRecodsEntity) fetch(a -> ApiProvider.getMiscApi().getCustomBuyRecords(a, id, "10", null))).res_data.buy_record_info_list.size());
        } finally {
            while (sales.size() > seeded) sales.remove(seeded);
        }
    }

    @Test
    public void shopLogoAndShareLinkAreServed() {
        loginWithShop();
        // neither is a JSON reply, so ApiClient hands the body to onFailure
        Answer logo = new Answer();
        // The avatar address points at an image; the PNG signature contains the ASCII letters PNG,
        // so the failure body contains them.
        new ApiClient(logo).get(7, ShopSPEngine.getInstance().getAvatar_address(), MapEntity.class);
        assertTrue(logo.await().failure, logo.failure.contains("PNG"));
        Answer page = new Answer();
        new ApiClient(page).get(8, ShopSPEngine.getInstance().getShare_url(), MapEntity.class);
        // The share URL serves an HTML page whose h1 holds the shop name cached by ShopSPEngine.
        assertTrue(page.await().failure, page.failure.contains("<h1>" + ShopSPEngine.getInstance().getShop_name() + "</h1>"));
    }

    @Test
    public void withdrawLowersTheBalanceAndShowsInTheHistory() {
        loginByPhone("13800000000");
        double before = server.find("users", "user_id", "u1").get("balance").getAsDouble();

        Answer withdraw = new Answer();
        ApiProvider.getDistributerApi().withdrawToWechat(withdraw, 20f, "张三", "zhangsan");
        assertTrue(((BaseOldEntity) withdraw.await().entity).isSuccess());
        // The server's balance drops by the 20 withdrawn, and the newest withdrawals row stores
        // the account that was sent.
        assertEquals(before - 20, server.find("users", "user_id", "u1").get("balance").getAsDouble(), 0.001);
        JsonArray stored = server.table("withdrawals");
        assertEquals("zhangsan", stored.get(stored.size() - 1).getAsJsonObject().get("alipay_account").getAsString());

        Answer history = new Answer();
        // Position 0 with a count of 20 asks for the first page; the newest withdrawal is its
        // first row.
        ApiProvider.getDistributerApi().getWithdrawHistory(history, 0L, 20);
        WithdrawHistoryEntity.WithdrawHistoryBean newest = ((WithdrawHistoryEntity) history.await().entity).res_data.withdraw_info_list.get(0);
        assertEquals(20f, newest.money, 0.001);
        assertEquals("已提交，待处理", newest.getStatusDesc());
    }

    @Test
    public void expiredLoginLogsTheUserOut() {
        // A token the server does not know, while the app still believes it is logged in.
        SPEngine.getSPEngine().getUserInfo().setAccess_token("expired-token");
        SPEngine.getSPEngine().setLoginState(true);

        Answer answer = new Answer();
        ApiProvider.getUserApi().getUserInfo(answer);
        // The expired token clears the login state instead of reaching the callback, which is why
        // done stays false and LoginActivity is started.
        TestServer.waitUntil(() -> !SPEngine.getSPEngine().isLoginState());

        assertFalse(answer.done);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedCallReplaysTheCachedReply() {
        Answer fresh = new Answer();
        ApiProvider.getCourseApi().getCourseList(fresh, 0, "0", 10, "k2");
        CourseEntity first = (CourseEntity) fresh.await().entity;
        assertTrue(first.isSuccess());

        // Makes the server fail the next request once; the repeated call has the same arguments,
        // so the reply cached for "k2" can be replayed.
        server.failures = 1;
        Answer replay = new Answer();
        ApiProvider.getCourseApi().getCourseList(replay, 0, "0", 10, "k2");
        CourseEntity second = (CourseEntity) replay.await().entity;

        // The failure counter was used up, so the second reply came from the cache rather than
        // from the server.
        assertEquals(0, server.failures);
        assertEquals(first.res_data.course_info_list.size(), second.res_data.course_info_list.size());
        assertEquals(first.res_data.course_info_list.get(0).course_title, second.res_data.course_info_list.get(0).course_title);
    }

    @Test
    public void uploadedImageIsStoredAndItsNonJsonBodyReachesOnFailure() throws Exception {
        loginByPhone("13800000000");
        Answer token = new Answer();
        ApiProvider.getUserApi().getUploadToken(token, Constants.TYPE_UPLOAD_IMAGE);
        // The token reply carries both the upload token and the URL prefix under which uploaded
        // files are served.
        MapEntity upload = (MapEntity) token.await().entity;
        File image = File.createTempFile("head", ".png");
        // The file holds text that is not JSON, so the body read back below arrives through
        // onFailure.
        Files.write(image.toPath(), "not a json reply".getBytes("UTF-8"));

        Answer put = new Answer();
        ApiProvider.getUserApi().uploadImage(put, image, upload.res_data.get("upload_token"));
        // The upload answers with the stored key as plain text; the server's file under that key
        // must match the local bytes.
        String key = put.await().text;
        assertArrayEquals(Files.readAllBytes(image.toPath()), server.file(key));

        Answer read = new Answer();
        new ApiClient(read).get(7, upload.res_data.get("access_prefix_url") + key, MapEntity.class);
        // Prefix plus key serves the uploaded bytes unchanged.
        assertEquals("not a json reply", read.await().failure);
    }
}

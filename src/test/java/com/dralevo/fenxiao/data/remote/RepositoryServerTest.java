/*
 * Tests of the Retrofit repositories from Injection against the AppServer from TestServer.start,
 * using blockingFirst to wait synchronously for each reply. The WeChat bill test first logs in a
 * new user through a registered auth code. It then checks that a bill confirms, and the course
 * counts as bought, only after the server marks the bill paid.
 */
package com.dralevo.fenxiao.data.remote;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.engine.ApiProvider;
import com.dralevo.fenxiao.engine.entity.BaseEntity;
import com.dralevo.fenxiao.engine.entity.CourseBean;
import com.dralevo.fenxiao.engine.entity.CourseDetailInfoEntity;
import com.dralevo.fenxiao.engine.entity.LoginEntity;
import com.dralevo.fenxiao.engine.entity.WXPayEntity;
import com.dralevo.fenxiao.testing.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Retrofit layer (repositories over RetrofitClient) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryServerTest {

    /**
     * Started once for the class in startServer, and shared by all of its tests.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** Logs in a new user through WeChat's auth code, as the login screen does with WeChat's answer. */
    private static void loginNewWechatUser(String code) {
        // Registers the auth code with an openid derived from it and a nickname, so logging in
        // with this code signs in as a new user.
        server.addWechatCode(code, "openid-" + code, "买家");
        final LoginEntity[] login = new LoginEntity[1];
        ApiProvider.getUserApi().login(new ApiCallback() {
            @Override
            public void onSuccess(int id, String result, Object entity) {
                login[0] = (LoginEntity) entity;
            }

            @Override
            public void onFailure(int id, String responseString) {
            }
        }, code, null, code, null, null, null, null);
        // onFailure records nothing, so the wait can end only through a successful login.
        TestServer.waitUntil(() -> login[0] != null);
        // Stores the returned token, so the repository calls that follow are made as this user.
        SPEngine.getSPEngine().getUserInfo().setAccess_token(login[0].res_data.access_token);
        SPEngine.getSPEngine().setLoginState(true);
    }

    private static CourseDetailInfoEntity detail(String courseId) {
        // blockingFirst waits for the first reply the Observable emits; the success check is made
        // here so every caller gets valid data.
        BaseEntity<CourseDetailInfoEntity> reply = Injection.provideCourseRepository().getCourseDetailInfo(courseId).blockingFirst();
        assertTrue(reply.isSuccess());
        return reply.res_data;
    }

    @Test
    public void courseDetailReachesTheEntityTheScreenReads() {
        CourseDetailInfoEntity c1 = detail("c1");

        assertEquals("营养入门第一课", c1.course_info.course_title);
        assertEquals("陈教授", c1.course_info.lecturer_name);
        assertEquals(19.9f, c1.course_info.course_price, 0.001);
        // charge_type is 1 for this paid course, unlike the 0 required of every course in the free
        // list below.
        assertEquals(1, c1.course_info.charge_type);
    }

    @Test
    public void freePlateListsTheFreeCourses() {
        // the 免费 plate (prefecture type "1") asks for isPublic "1"
        List<CourseBean> free = Injection.provideCourseRepository().getCourseList(0, "0", 10, "1").blockingFirst().res_data.course_info_list;
        // Non-empty first, otherwise the loop below would pass without checking anything.
        assertFalse(free.isEmpty());
        for (CourseBean course : free) assertEquals(0, course.charge_type);
    }

    @Test
    public void wechatBillCountsOnlyOnceMarkedPaid() {
        loginNewWechatUser("bill-test-code");
        PublicRepository repository = Injection.providePublicRepository();
        // The bill's prepayid is the handle used to confirm it and to mark it paid on the server.
        WXPayEntity.WXPayBean bill = repository.postWXBill("0", "c2", null).blockingFirst().res_data;

        // Before payment, confirming fails and the course is still not bought.
        assertFalse(repository.confirmWeChatBill(bill.prepayid, "0").blockingFirst().isSuccess());
        assertFalse(detail("c2").is_bought);

        // Only this server-side payment flag changes between the failing and the succeeding
        // confirmation.
        server.markPaid(bill.prepayid);
        assertTrue(repository.confirmWeChatBill(bill.prepayid, "0").blockingFirst().isSuccess());
        assertTrue(detail("c2").is_bought);
    }
}

package com.dralevo.fenxiao.engine;

import com.dralevo.core.data.Constants;
import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiClient;
import com.dralevo.core.lifecycle.ApiDoubleCallback;
import com.dralevo.fenxiao.activity.LoginActivity;
import com.dralevo.fenxiao.engine.entity.BaseOldEntity;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.engine.entity.LoginEntity;
import com.dralevo.fenxiao.engine.entity.MapEntity;
import com.dralevo.fenxiao.engine.entity.WithdrawHistoryEntity;
import com.dralevo.fenxiao.testing.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import server.AppServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Volley layer (engine/*Api over ApiClient) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** Keeps the first answer a request gets. */
    static class Answer implements ApiDoubleCallback {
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

        Answer await() {
            TestServer.waitUntil(() -> done);
            return this;
        }
    }

    private static void loginByPhone(String phone) {
        Answer answer = new Answer();
        ApiProvider.getUserApi().getPhoneLogin(answer, phone);
        LoginEntity login = (LoginEntity) answer.await().entity;
        SPEngine.getSPEngine().getUserInfo().setAccess_token(login.res_data.access_token);
        SPEngine.getSPEngine().setLoginState(true);
    }

    @Test
    public void withdrawLowersTheBalanceAndShowsInTheHistory() {
        loginByPhone("13800000000");
        double before = server.find("users", "user_id", "u1").get("balance").getAsDouble();

        Answer withdraw = new Answer();
        ApiProvider.getDistributerApi().withdrawToWechat(withdraw, 20f, "张三", "zhangsan");
        assertTrue(((BaseOldEntity) withdraw.await().entity).isSuccess());
        assertEquals(before - 20, server.find("users", "user_id", "u1").get("balance").getAsDouble(), 0.001);

        Answer history = new Answer();
        ApiProvider.getDistributerApi().getWithdrawHistory(history, 0L, 20);
        WithdrawHistoryEntity.WithdrawHistoryBean newest = ((WithdrawHistoryEntity) history.await().entity).res_data.withdraw_info_list.get(0);
        assertEquals(20f, newest.money, 0.001);
        assertEquals("已提交，待处理", newest.getStatusDesc());
    }

    @Test
    public void expiredLoginLogsTheUserOut() {
        SPEngine.getSPEngine().getUserInfo().setAccess_token("expired-token");
        SPEngine.getSPEngine().setLoginState(true);

        Answer answer = new Answer();
        ApiProvider.getUserApi().getUserInfo2(answer);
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

        server.failures = 1;
        Answer replay = new Answer();
        ApiProvider.getCourseApi().getCourseList(replay, 0, "0", 10, "k2");
        CourseEntity second = (CourseEntity) replay.await().entity;

        assertEquals(0, server.failures);
        assertEquals(first.res_data.course_info_list.size(), second.res_data.course_info_list.size());
        assertEquals(first.res_data.course_info_list.get(0).course_title, second.res_data.course_info_list.get(0).course_title);
    }

    @Test
    public void uploadedImageIsStoredAndItsNonJsonBodyReachesOnFailure() throws Exception {
        loginByPhone("13800000000");
        Answer token = new Answer();
        ApiProvider.getUserApi().getUploadToken(token, Constants.TYPE_UPLOAD_IMAGE);
        MapEntity upload = (MapEntity) token.await().entity;
        File image = File.createTempFile("head", ".png");
        Files.write(image.toPath(), "not a json reply".getBytes("UTF-8"));

        Answer put = new Answer();
        ApiProvider.getUserApi().uploadImage(put, image, upload.res_data.get("upload_token"));
        String key = put.await().text;
        assertArrayEquals(Files.readAllBytes(image.toPath()), server.file(key));

        Answer read = new Answer();
        new ApiClient(read).get2(7, upload.res_data.get("access_prefix_url") + key, MapEntity.class);
        assertEquals("not a json reply", read.await().failure);
    }
}

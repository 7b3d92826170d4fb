/*
 * Robolectric tests of the income screen, the Alipay account form, withdrawal and withdrawal
 * history, run against the AppServer from TestServer.start. Tests set a user's balance directly on
 * the server and make the app load it, then drive the screens and check both the dialog text and
 * the server's users and withdrawals tables. restore runs after each test and resets the balance
 * of the user with phone 13900000000 to 0. It also removes u2's withdrawal row and blanks the
 * stored Alipay fields, so each test starts without an account.
 */
package com.dralevo.fenxiao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.testing.TestServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Income totals, the Alipay account, withdrawing the balance and its history, on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawFlowTest {

    /**
     * Started once in startServer and shared by all tests; restore puts back only the balance,
     * u2's withdrawal row and the Alipay fields.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** Puts back what the withdrawal test changed: the seed's balance, no withdrawal, no stored Alipay account. */
    @After
    public void restore() {
        server.find("users", "phone", "13900000000").addProperty("balance", 0);
        // Removes the row that find returns, which is the withdrawal created for u2 by the Alipay
        // withdrawal test.
        server.table("withdrawals").remove(server.find("withdrawals", "user_id", "u2"));
        // Empty strings are what the rejected-account check further down expects to read back when
        // nothing has been saved.
        SPEngine.getSPEngine().putString("alipay_id", "");
        SPEngine.getSPEngine().putString("alipay_name", "");
    }

    /** Uses the user's current token on the stand-in, as a logged-in app holds it. */
    private static void login(String phone) {
        SPEngine.getSPEngine().getUserInfo().setAccess_token(server.find("users", "phone", phone).get("token").getAsString());
        SPEngine.getSPEngine().setLoginState(true);
    }

    /** Sets the balance on the stand-in and loads the account into the app, as the "me" tab does. */
    private static void balanceOnServer(double balance) {
        server.find("users", "phone", "13900000000").addProperty("balance", balance);
        // With a null callback the test cannot learn when the load finishes, so it polls the
        // balance the app stores instead.
        DataRequestManager.getInstance().loadAccount(null, true);
        // Compared within 0.001 because the balance stored by the app can differ slightly from the
        // double set on the server.
        TestServer.waitUntil(() -> Math.abs(SPEngine.getSPEngine().getUserInfo().getBalance() - balance) < 0.001);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void incomeTotalsComeFromTheServer() {
        login("13800000000");
        LeijiShouyiActivity activity = Robolectric.setupActivity(LeijiShouyiActivity.class);
        // The accumulated income is checked as the formatted "25.00", the seed's total for this
        // user.
        TestServer.waitUntil(() -> text(activity, R.id.tv_leijishouyi).equals("25.00"));
        // The seed's sales of this user's shop were all made today.
        String today = text(activity, R.id.tv_jinri);
        // The pattern requires a ¥ sign, digits and exactly two decimals; the value must also be
        // non-zero.
        assertTrue(today, today.matches("¥\\d+\\.\\d\\d") && !today.equals("¥0.00"));
        // As the seed's sales are all from today, the week and month totals equal today's, and
        // last month's total is zero.
        assertEquals(today, text(activity, R.id.tv_benzhou));
        assertEquals(today, text(activity, R.id.tv_benyue));
        assertEquals("¥0.00", text(activity, R.id.tv_shangyue));
    }

    @Test
    public void alipayAccountMustBeAMobileOrAnEmailThenWithdrawAllOfTheBalance() {
        login("13900000000");
        balanceOnServer(150.5);

        // The "me" tab sends a user without an Alipay account here first.
        Activity me = Robolectric.setupActivity(Activity.class);
        // The plain activity only acts as the caller, so that the intent launch builds can be
        // taken from its shadow.
        AlipayInfoEditActivity.launch(me, true);
        Intent edit = shadowOf(me).getNextStartedActivity();
        AlipayInfoEditActivity alipay = Robolectric.buildActivity(AlipayInfoEditActivity.class, edit).setup().get();
        ((EditText) alipay.findViewById(R.id.et_alipay_name)).setText("李同学");
        ((EditText) alipay.findViewById(R.id.et_alipay_id)).setText("1381234567");
        // The button is enabled with both fields filled, yet a 10-digit number is refused: nothing
        // is stored and the form stays open.
        assertTrue(alipay.findViewById(R.id.btn_submit).isEnabled());
        alipay.findViewById(R.id.btn_submit).performClick();
        assertEquals("", SPEngine.getSPEngine().getString("alipay_id"));
        assertFalse(alipay.isFinishing());

        ((EditText) alipay.findViewById(R.id.et_alipay_id)).setText("13812345678");
        alipay.findViewById(R.id.btn_submit).performClick();
        assertEquals("13812345678", SPEngine.getSPEngine().getString("alipay_id"));
        assertTrue(alipay.isFinishing());
        Intent next = shadowOf(alipay).getNextStartedActivity();
        assertEquals(WithdrawActivity.class.getName(), next.getComponent().getClassName());

        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, next).setup().get();
        // The balance is shown with two decimals.
        assertEquals("150.50", text(withdraw, R.id.tv_yue));
        withdraw.findViewById(R.id.btn_submit).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        // 0.6 % commission, rounded up to the cent.
        assertEquals("实际到账金额：¥149.59", ((TextView) notice.findViewById(R.id.tv_withdraw_real)).getText().toString());
        // Worked through: 150.5 × 0.006 = 0.903, rounded up to 0.91, and 150.50 − 0.91 = 149.59 is
        // the amount received.
        assertEquals("需扣除0.60%的平台佣金，共计：¥0.91", ((TextView) notice.findViewById(R.id.tv_withdraw_commission)).getText().toString());
        assertEquals("支付宝账号：13812345678", ((TextView) notice.findViewById(R.id.tv_withdraw_alipay)).getText().toString());
        // Confirming sends the withdrawal request; the screen finishes once the server has
        // answered.
        notice.findViewById(R.id.tv_withdraw_certain).performClick();
        TestServer.waitUntil(withdraw::isFinishing);

        JsonObject user = server.find("users", "phone", "13900000000");
        // The whole 150.5 is withdrawn: the server's balance drops to 0 and a withdrawals row for
        // this user records 150.5.
        assertEquals(0, user.get("balance").getAsDouble(), 0.001);
        JsonObject record = server.find("withdrawals", "user_id", user.get("user_id").getAsString());
        assertEquals(150.5, record.get("money").getAsDouble(), 0.001);

        ((TextTitleBar) withdraw.findViewById(R.id.titlebar)).getTv_right().performClick();
        // The title bar's right button opens the history screen; its recorded intent is used to
        // build that screen.
        Intent history = shadowOf(withdraw).getNextStartedActivity();
        WithdrawHistoryActivity historyActivity = Robolectric.buildActivity(WithdrawHistoryActivity.class, history).setup().get();
        ListView list = (ListView) historyActivity.findViewById(R.id.listview);
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 1);
        android.view.View row = list.getAdapter().getView(0, null, list);
        // History rows show the amount as a negative value with the ¥ sign.
        assertEquals("-¥150.50", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("已提交，待处理", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        // The balance is now under 100, so the button stays disabled.
        TestServer.waitUntil(() -> SPEngine.getSPEngine().getUserInfo().getBalance() == 0f);
        // Built without an intent, the screen reads the balance held by the app, which the wait
        // above has brought to 0.
        WithdrawActivity again = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        assertEquals("0.00", text(again, R.id.tv_yue));
        assertFalse(again.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void withdrawingExactlyOneHundredTakesSixtyCentsOfCommission() {
        login("13900000000");
        balanceOnServer(100);
        WithdrawActivity withdraw = Robolectric.setupActivity(WithdrawActivity.class);
        withdraw.findViewById(R.id.btn_submit).performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        // At exactly 100 the commission needs no rounding: 100 × 0.006 = 0.60, leaving 99.40.
        assertEquals("实际到账金额：¥99.40", ((TextView) notice.findViewById(R.id.tv_withdraw_real)).getText().toString());
        assertEquals("需扣除0.60%的平台佣金，共计：¥0.60", ((TextView) notice.findViewById(R.id.tv_withdraw_commission)).getText().toString());
    }
}

/*
 * Robolectric tests that drive the shop tab and its linked screens against the AppServer returned
 * by TestServer.start. A test signs in by copying a seeded user's token into SPEngine, builds an
 * activity, and waits with TestServer.waitUntil for the asynchronous loads. It then compares
 * rendered text with values read back from the server's rows through find. The server is started
 * once per class, so edits to seeded rows (shop name, the c3 shelf entry, the tutor's card
 * address) are visible to later tests unless a test puts them back.
 */
package com.dralevo.fenxiao.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.ShopSPEngine;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.helper2.ShareHelper;
import com.dralevo.fenxiao.testing.TestServer;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop tab and the pages it links to, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    /**
     * Shared by every test in the class; tests read and modify its tables directly, so anything
     * not restored carries over to the tests that run after.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** Signs in as the user with this phone (the stored token), then loads the shop info as the shop tab does. */
    private static void login(String phone, boolean loadShop) {
        // No login request is made: the token is taken straight from the users row whose phone
        // matches, and the logged-in flag is set to true, which is all the app's later requests
        // check for.
        SPEngine.getSPEngine().getUserInfo().setAccess_token(server.find("users", "phone", phone).get("token").getAsString());
        SPEngine.getSPEngine().setLoginState(true);
        if (loadShop) {
            // The one-element array lets the anonymous callback hand its result back, since it may
            // only capture effectively final locals; success data and a failure message both make
            // it non-null, so the wait below ends on either outcome.
            final Object[] answer = new Object[1];
            DataRequestManager.getInstance().loadShopInfo(new ApiCallback() {
                public void onSuccess(int id, String msg, Object data) { answer[0] = data; }
                public void onFailure(int id, String msg) { answer[0] = msg; }
            }, true);
            // Blocks until the shop info has arrived, so the screen under test is built after that
            // data is loaded.
            TestServer.waitUntil(() -> answer[0] != null);
        }
    }

    /**
     * Looks the sh1 row up again on every call, so assertions see the latest values, including
     * changes the app's own requests made during the test.
     */
    private static JsonObject shop() {
        return server.find("shops", "shop_id", "sh1");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Text of a list row as its adapter draws it. */
    static String row(ListView list, int position, int id) {
        // Passing null as the convertView makes the adapter inflate a fresh row, so the text is
        // read without depending on the ListView having laid out its children.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void shopTabShowsHeaderAndCountersFromTheServer() {
        // False because the shop tab issues its own shop request when it is shown.
        login("13800000000", false);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.findViewById(R.id.ll_tab_shop).performClick();
        // Idling the main looper lets the tab switch's fragment transaction run, so the fragment
        // tagged "tab2" exists and has a view.
        shadowOf(getMainLooper()).idle();
        View root = host.getSupportFragmentManager().findFragmentByTag("tab2").getView();

        // The shop name matching the server row shows that the asynchronous load has bound the
        // header; the remaining fields are checked only after that.
        TestServer.waitUntil(() -> shop().get("shop_name").getAsString().equals(text(root, R.id.tv_shop_name)));
        assertEquals("店铺序号:" + shop().get("shop_seq").getAsString(), text(root, R.id.tv_shop_seq));
        assertEquals(shop().get("visit_times").getAsString(), text(root, R.id.tv_visit_time));
        // The course counter is compared with the length of the shop's courses array, as a string.
        assertEquals(String.valueOf(shop().getAsJsonArray("courses").size()), text(root, R.id.tv_shop_course_number));

        root.findViewById(R.id.rl_shop_course).performClick();
        // Robolectric records the started intent instead of launching it, so the target class is
        // read from the intent's component.
        assertEquals(ShopCourseListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void renamingTheShopRejectsIllegalCharactersThenSaves() {
        login("13800000000", true);
        // Kept so that the test can show a rejected save left the server row alone, and so the row
        // can be put back at the end.
        String original = shop().get("shop_name").getAsString();
        EditShopNameActivity activity = Robolectric.buildActivity(EditShopNameActivity.class).setup().get();
        TextView input = activity.findViewById(R.id.et_input);
        TextView save = ((TextTitleBar) activity.titleBar).getTv_right();

        // A name containing @ and # is refused before any request is made: the activity stays open
        // and the server still has the old name.
        input.setText("好店@#");
        save.performClick();
        assertFalse(activity.isFinishing());
        assertEquals(original, shop().get("shop_name").getAsString());

        input.setText("健康好课小店");
        save.performClick();
        // A valid name is saved asynchronously, and the activity finishing marks that the save has
        // completed.
        TestServer.waitUntil(activity::isFinishing);
        assertEquals("健康好课小店", shop().get("shop_name").getAsString());
        // The new name is also held locally in ShopSPEngine, so screens that read the cached shop
        // see it.
        assertEquals("健康好课小店", ShopSPEngine.getInstance().getShop_name());
        // Restores the server row so that later tests compare against the seeded name.
        shop().addProperty("shop_name", original);
    }

    @Test
    public void shopCourseListShowsAPutAwayCourseAndTakesItDown() {
        login("13800000000", true);
        ShareHelper.updateCourseShelf("c3", true);
        // The id is searched for with its quotes, so that an id like c30 in the array's JSON text
        // cannot count as a match.
        TestServer.waitUntil(() -> shop().getAsJsonArray("courses").toString().contains("\"c3\""));

        ShopCourseListActivity activity = Robolectric.buildActivity(ShopCourseListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        int count = shop().getAsJsonArray("courses").size();
        // The expected count is read after c3 was shelved, so an adapter of that size means the
        // list has loaded the updated shelf.
        TestServer.waitUntil(() -> list.getAdapter().getCount() == count);
        // -1 means not found; the loop keeps the last row whose title matches, and the assertion
        // below fails if none matches.
        int c3 = -1;
        for (int i = 0; i < count; i++) {
            if ("免费健康讲座".equals(row(list, i, R.id.tv_title))) c3 = i;
        }
        assertTrue(c3 >= 0);

        // The click goes to a row inflated outside the list, so it relies on getView attaching the
        // remove listener to the row it returns.
        list.getAdapter().getView(c3, null, list).findViewById(R.id.iv_add_shop).performClick();
        // The effect checked is on the server: c3 disappears from the shop's courses array.
        TestServer.waitUntil(() -> !shop().getAsJsonArray("courses").toString().contains("\"c3\""));
    }

    @Test
    public void customersListOpensOneCustomersRecords() {
        login("13800000000", true);
        CustomerManageActivity customers = Robolectric.buildActivity(CustomerManageActivity.class).setup().get();
        ListView list = customers.findViewById(R.id.lv_sales_record);
        // Waits both for the adapter to be set and for a second row, because position 1 is read
        // and clicked next.
        TestServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        assertEquals("2", text(customers.getWindow().getDecorView(), R.id.tv_total_sales));
        assertEquals("王同学", row(list, 1, R.id.tv_custom_name));

        // With a null view, position 1 and id 1, this fires the list's item-click listener for the
        // second row, the same row checked above.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(customers).getNextStartedActivity();
        assertEquals(CustomBuyRecoderActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is handed to the records screen, so it receives whatever the
        // customer list put into it to pick the customer.
        CustomBuyRecoderActivity records = Robolectric.buildActivity(CustomBuyRecoderActivity.class, next).setup().get();
        ListView recordList = records.findViewById(R.id.lv_custom_manager);
        TestServer.waitUntil(() -> recordList.getAdapter() != null);
        assertEquals(1, recordList.getAdapter().getCount());
        assertEquals("育儿系列课", row(recordList, 0, R.id.tv_content));
        assertEquals("王同学", row(recordList, 0, R.id.tv_name));
    }

    @Test
    public void salesPageShowsTheTotals() {
        login("13800000000", true);
        SalasManagerActivity activity = Robolectric.buildActivity(SalasManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_sales_record);
        TestServer.waitUntil(() -> list.getAdapter() != null);
        View header = activity.getWindow().getDecorView();
        // The expected strings go through AppUtils.formatDecimal with two places, so they follow
        // the app's own number formatting of the seed totals 118.9 and 25.
        assertEquals(AppUtils.formatDecimal(118.9, 2), text(header, R.id.tv_total_sales));
        assertEquals(AppUtils.formatDecimal(25, 2), text(header, R.id.tv_accumulated_income));
        assertEquals("2", text(header, R.id.tv_course_total));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void performancePageListsStudentsAndCopiesTheInviteCode() {
        // False because this screen needs only the login token and not the shop info.
        login("13800000000", false);
        PerformanceManagerActivity activity = Robolectric.buildActivity(PerformanceManagerActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_sales_record);
        TestServer.waitUntil(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("王同学", row(list, 1, R.id.tv_name));
        assertEquals("李同学", row(list, 2, R.id.tv_name));

        activity.findViewById(R.id.rl_inviteCode).performClick();
        // The clipboard is fetched from the application context, the same system service the
        // screen writes the invite code to.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INV001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void trainingPageShowsTheTutorsQrCode() {
        // The expected card address is u1's, so this check depends on the seed making u1 the tutor
        // of the user with this phone.
        login("13900000000", false);
        TeacherTrainingActivity activity = Robolectric.buildActivity(TeacherTrainingActivity.class).setup().get();
        View content = activity.findViewById(R.id.ll_content);
        // The content container becomes visible once the tutor data has loaded, which is when the
        // stored card address is checked.
        TestServer.waitUntil(() -> content.getVisibility() == View.VISIBLE);
        assertEquals(server.find("users", "user_id", "u1").get("rq_card_address").getAsString(),
                SPEngine.getSPEngine().getUserInfo().getCardAddress());
    }

    @Test
    public void savingATutorsQrCodeThatCannotBeDownloadedClosesTheSavingDialog() {
        JsonObject tutor = server.find("users", "user_id", "u1");
        String card = tutor.get("rq_card_address").getAsString();
        // Points u1's card at a file name the server has no file for; the original is restored in
        // finally even when an assertion fails.
        tutor.addProperty("rq_card_address", server.url() + "files/missing_card.png");
        try {
            login("13900000000", false);
            // Reports external storage as mounted, so the click attempts the download rather than
            // stopping at a storage check.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            TeacherTrainingActivity activity = Robolectric.buildActivity(TeacherTrainingActivity.class).setup().get();
            // Waits until the app holds the changed address, so the download below uses the
            // missing file's URL.
            TestServer.waitUntil(() -> tutor.get("rq_card_address").getAsString().equals(SPEngine.getSPEngine().getUserInfo().getCardAddress()));
            activity.findViewById(R.id.tv_download_pic).performClick();
            // The latest dialog is the saving dialog opened by the click; the test passes only if
            // the failed download dismisses it.
            Dialog saving = ShadowDialog.getLatestDialog();
            assertTrue(saving.isShowing());
            TestServer.waitUntil(() -> !saving.isShowing());
        } finally {
            tutor.addProperty("rq_card_address", card);
        }
    }
}

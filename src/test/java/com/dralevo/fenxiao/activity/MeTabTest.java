/*
 * Drives the "me" tab and the screens it links to under Robolectric, against one AppServer that
 * TestServer.start launches once for the whole class and whose tables the tests read and change
 * directly. Each test first calls login, which copies a user's token and vip flag from the
 * server's users row into SPEngine's user info and marks the session logged in, so the app's
 * requests carry that token. Server round-trips finish asynchronously, so tests wait on visible
 * state with TestServer.waitUntil. Navigation is checked through the shadow's next started intent,
 * and activity results are handed back with receiveResult. Rows or versions a test changes are put
 * back so later tests see the original data.
 */
package com.dralevo.fenxiao.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.dialog.ChooseDialog;
import com.dralevo.core.dialog.VersionUpgradeDialog;
import com.dralevo.core.util.AppFileHelper;
import com.dralevo.core.util.AppUtils;
import com.dralevo.core.view.TextTitleBar;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.data.Injection;
import com.dralevo.fenxiao.helper.DataRequestManager;
import com.dralevo.fenxiao.testing.TestServer;
import com.dralevo.fenxiao.ui.home.CourseScreensTest;
import com.dralevo.fenxiao.ui.vod.VodAudioActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and its screens (profile, nickname, avatar, my courses, settings) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** Logs in as a stand-in user, keeping the token the server holds for it (as a login would store it). */
    private static JsonObject login(String userId) {
        // server.find hands back the server's own row object, so a test holding the returned user
        // can later read the fields the app changed on the server, as the nickname and avatar
        // tests do.
        JsonObject user = server.find("users", "user_id", userId);
        SPEngine.getSPEngine().getUserInfo().setAccess_token(user.get("token").getAsString());
        SPEngine.getSPEngine().getUserInfo().setIs_vip(user.get("is_vip").getAsInt());
        // Set after the token and vip flag, so the session counts as logged in only once the user
        // info is filled.
        SPEngine.getSPEngine().setLoginState(true);
        return user;
    }

    /** The device's media store, as far as the picker reads it: the image paths inserted. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Kept in insertion order, and query returns them in that order.
         */
        private final java.util.List<String> paths = new java.util.ArrayList<>();

        public boolean onCreate() { return true; }
        /**
         * The uri is ignored; only the DATA column of each insert is kept.
         */
        public Uri insert(Uri uri, ContentValues values) { paths.add(values.getAsString(MediaStore.Images.Media.DATA)); return uri; }
        /**
         * Selection, arguments, projection and sort order are all ignored: every inserted path
         * comes back in one DATA column, so the picker lists exactly what the test inserted.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) rows.addRow(new Object[]{path});
            return rows;
        }
        /**
         * No MIME type, and delete and update change nothing and report 0 rows.
         */
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not found under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the activity through create, start, resume and visible; a null intent
        // leaves the activity with the default one.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void profileShowsTheServersUserAndLinksToItsScreens() {
        login("u1");
        // Both loads run asynchronously, so the wait below polls until the nickname and a positive
        // balance have reached SPEngine; MainActivity reads that user info when the tab is built.
        DataRequestManager.getInstance().loadUserInfo(null, true);
        DataRequestManager.getInstance().loadAccount(null, true);
        TestServer.waitUntil(() -> "张老师".equals(SPEngine.getSPEngine().getUserInfo().getNick_name())
                && SPEngine.getSPEngine().getUserInfo().getBalance() > 0);
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.ll_tab_my).performClick();
        // Runs the posted fragment transaction, so the fragment tagged "tab3" has a view before
        // findFragmentByTag is called.
        shadowOf(getMainLooper()).idle();
        View me = main.getSupportFragmentManager().findFragmentByTag("tab3").getView();
        assertEquals("张老师", text(me, R.id.tv_nick));
        // Money values are shown with two decimals.
        assertEquals("120.50", text(me, R.id.tv_yue));
        assertEquals("25.00", text(me, R.id.tv_leijishouyi));
        assertEquals("2", text(me, R.id.tv_course_number));
        assertEquals(main.getString(R.string.member), text(me, R.id.tv_level));
        assertEquals(main.getString(R.string.withdraw), text(me, R.id.tv_withdraw));

        // links and screens are parallel arrays: the click on links[i] must start screens[i].
        // getNextStartedActivity removes the intent it returns, so each pass checks only the
        // activity started by its own click.
        int[] links = {R.id.ll_head_nick, R.id.rl_my_course, R.id.rl_consume_history, R.id.rl_setting, R.id.ll_leijishouyi, R.id.titlebar_left};
        Class<?>[] screens = {MyUserInfoActivity.class, MyCourseActivity.class, CostHistoryActivity.class, SettingActivity.class,
                LeijiShouyiActivity.class, MessageActivity.class};
        for (int i = 0; i < links.length; i++) {
            me.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void nicknameIsSavedOnTheServerUnlessItHasIllegalCharacters() {
        JsonObject user = login("u1");
        SPEngine.getSPEngine().getUserInfo().setNick_name("张老师");
        EditNickActivity edit = start(EditNickActivity.class, null);
        EditText input = (EditText) edit.findViewById(R.id.et_input);
        TextView save = ((TextTitleBar) edit.titleBar).getTv_right();
        // The save button starts disabled before any text is entered.
        assertFalse(save.isEnabled());

        input.setText("张老师#1");
        // The counter shows the input length over a limit of 10: "张老师#1" is 5 characters, giving
        // "5/10".
        assertEquals("5/10", text(edit.getWindow().getDecorView(), R.id.tv_count_desc));
        save.performClick();
        shadowOf(getMainLooper()).idle();
        // Idling the looper first means a finish posted by the save would already have happened;
        // the screen staying open shows the '#' input was rejected.
        assertFalse(edit.isFinishing());

        input.setText("张老师二号");
        save.performClick();
        // The activity finishes only after the server accepts the new nickname, so this waits for
        // the round-trip.
        TestServer.waitUntil(edit::isFinishing);
        assertEquals("张老师二号", user.get("nick_name").getAsString());
        assertEquals("张老师二号", SPEngine.getSPEngine().getUserInfo().getNick_name());
        // Puts back the shared row's nickname, which the profile test waits for.
        user.addProperty("nick_name", "张老师");
    }

    @Test
    public void avatarPickedFromMediaStoreIsCroppedAndStoredOnTheServer() throws Exception {
        JsonObject user = login("u1");
        // Reports external storage as mounted, which the avatar flow checks before picking an
        // image.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        // A 300x200 image, not square, so a square result below shows the crop step really changed
        // it.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Registers MediaProvider under the MediaStore authority, so the picker's image queries
        // and the insert below reach it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, photo.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        MyUserInfoActivity info = start(MyUserInfoActivity.class, null);
        info.findViewById(R.id.rl_head).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        MultiImageSelectorActivity picker = start(MultiImageSelectorActivity.class, pick.intent);
        // The grid is the first child of the picker's content view; position 0 is the only
        // inserted photo.
        GridView grid = (GridView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        grid.performItemClick(null, 0, 0);
        // Hands the picker's result back to the info screen as the system would when the picker
        // returns.
        shadowOf(info).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The picked photo's path is passed to the crop screen under IN_PATH_KEY.
        assertEquals(photo.getAbsolutePath(), crop.intent.getStringExtra(CropImageActivity.IN_PATH_KEY));
        CropImageActivity cropper = start(CropImageActivity.class, crop.intent);
        ((TextTitleBar) cropper.titleBar).getTv_right().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        File cropped = new File(crop.intent.getStringExtra(CropImageActivity.OUT_PATH_KEY));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the image size into outWidth and outHeight, without decoding pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getAbsolutePath(), size);
        assertTrue(size.outWidth > 0 && size.outWidth == size.outHeight);

        String before = user.get("avatar_address").getAsString();
        // The result carries no data; the info screen takes the cropped file from the output path
        // it chose itself.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Waits until the upload has replaced the avatar address in the server's user row.
        TestServer.waitUntil(() -> !before.equals(user.get("avatar_address").getAsString()));
        String avatar = user.get("avatar_address").getAsString();
        assertTrue(avatar, avatar.startsWith(server.url() + "files/images/A"));
        // Cuts the stored file key out of the address: from the text after "files/" up to the '?',
        // so for server.url() + "files/images/Ax?t=1" the key is "images/Ax". indexOf returns -1
        // when there is no '?', and substring then throws.
        String key = avatar.substring((server.url() + "files/").length(), avatar.indexOf('?'));
        // The server must hold exactly the bytes of the cropped file.
        assertArrayEquals(Files.readAllBytes(cropped.toPath()), server.file(key));
        // After the upload the app also copies the new avatar address into SPEngine.
        TestServer.waitUntil(() -> avatar.equals(SPEngine.getSPEngine().getUserInfo().getAvatar()));
    }

    @Test
    public void myCoursesListsAJoinedCourseAndOpensItsPlayer() {
        login("u2");
        // Joins course c3 through the repository rather than the UI, blocking on the first
        // emission so the course is joined before the list loads.
        assertTrue(Injection.provideCourseRepository().joinFreeCourse("c3").blockingFirst().isSuccess());
        MyCourseActivity courses = start(MyCourseActivity.class, null);
        ListView list = (ListView) courses.findViewById(R.id.listview);
        // Waits until the list has loaded and holds exactly one row.
        TestServer.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("免费健康讲座", text(list.getAdapter().getView(0, null, list), R.id.tv_title));
        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(courses).getNextStartedActivity();
        assertEquals(VodAudioActivity.class.getName(), player.getComponent().getClassName());
        // The player screen is told which course to play through the "course_id" extra.
        assertEquals("c3", player.getStringExtra("course_id"));
    }

    @Test
    public void costHistoryLoadsTheRecordsAfterTheFirstTenWhenTheListIsScrolledToItsEnd() {
        login("u2");
        long now = System.currentTimeMillis();
        // Fifteen records with rising create_time and position, so "消费15" is the newest. The
        // assertion below that row 14 is "消费1" holds only if rows come newest first and all 15 are
        // loaded, ten on the first page and five after the scroll.
        for (int i = 1; i <= 15; i++) {
            JsonObject cost = new JsonObject();
            cost.addProperty("user_id", "u2");
            cost.addProperty("consumer_behavior", "消费" + i);
            cost.addProperty("payment", i);
            cost.addProperty("position", 10000 + i);
            cost.addProperty("create_time", now + i);
            server.table("costs").add(cost);
        }
        try {
            CostHistoryActivity history = start(CostHistoryActivity.class, null);
            ListView list = (ListView) history.findViewById(R.id.listview);
            TestServer.waitUntil(() -> list.getAdapter().getCount() == 10);
            // A finger drags the list up to its end.
            CourseScreensTest.touch(list, MotionEvent.ACTION_DOWN, 400);
            CourseScreensTest.touch(list, MotionEvent.ACTION_MOVE, 380);
            CourseScreensTest.touch(list, MotionEvent.ACTION_MOVE, 0);
            CourseScreensTest.touch(list, MotionEvent.ACTION_UP, 0);
            TestServer.waitUntil(() -> list.getAdapter().getCount() > 10);
            assertEquals("消费1", text(list.getAdapter().getView(14, null, list), R.id.tv_desc));
        } finally {
            // Removes the added rows by their description even when an assertion fails, so the
            // shared costs table is restored.
            for (int i = 1; i <= 15; i++) server.table("costs").remove(server.find("costs", "consumer_behavior", "消费" + i));
        }
    }

    @Test
    public void onlyANewerVersionOnTheServerIsOfferedAndDownloaded() throws Exception {
        login("u1");
        // Only compared byte for byte with the downloaded file.
        byte[] apk = "new apk".getBytes("UTF-8");
        server.putFile("fenxiao.apk", apk);
        // Saved so the finally block can restore the server's published version.
        String published = server.version().get("version_no").getAsString();
        // Makes the server's version equal to the installed version name, so no upgrade should be
        // offered.
        server.version().addProperty("version_no", AppUtils.getVersionName(RuntimeEnvironment.getApplication()));
        try {
            SettingActivity setting = start(SettingActivity.class, null);
            setting.findViewById(R.id.rl_version_check).performClick();
            // versionChecking goes false once the check has finished, so the dialog assertion runs
            // after the answer.
            TestServer.waitUntil(() -> !setting.versionChecking);
            assertFalse(ShadowDialog.getLatestDialog() instanceof VersionUpgradeDialog);

            // A version higher than the installed one, so the upgrade dialog must appear.
            server.version().addProperty("version_no", "9.9.9");
            setting.findViewById(R.id.rl_version_check).performClick();
            TestServer.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof VersionUpgradeDialog);
            // The right button of the upgrade dialog starts the download.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_choose_right).performClick();
            // AppFileHelper derives the local apk path from the server's version_url.
            File file = AppFileHelper.getApkFile(server.version().get("version_url").getAsString());
            // The installer is started only after the download completes, so the file is read
            // after this wait.
            TestServer.waitUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            // The installer gets a file address, which a device accepts only below target 24.
            assertEquals("file://" + file.getAbsolutePath(), shadowOf(setting).getNextStartedActivity().getData().toString());
            assertTrue(setting.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N);
        } finally {
            server.version().addProperty("version_no", published);
        }
    }

    @Test
    public void logoutClearsTheUserAndReturnsToLogin() {
        login("u1");
        SettingActivity setting = start(SettingActivity.class, null);
        setting.findViewById(R.id.btn_logout).performClick();
        // Throws ClassCastException if the latest dialog is not the confirm dialog.
        ChooseDialog confirm = (ChooseDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_choose_right).performClick();
        assertFalse(SPEngine.getSPEngine().isLoginState());
        assertEquals("", SPEngine.getSPEngine().getUserInfo().getAccess_token());
        assertTrue(setting.isFinishing());
        // LoginActivity is started through the application, not the settings activity, so it is
        // looked up on the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

/*
 * Checks MainActivity's discover tab end to end against the AppServer that TestServer.start runs
 * in this process. The test stores a generated PNG for each of the posters m1 and m2 and logs user
 * u1 in through SPEngine. It then opens the tab and polls the main looper until the ViewPager has
 * two pages and page 0 is attached. Tapping that page must start CourseDetailActivity for course
 * "s1". Its save button must show a PosterSaveDialog whose file reaches ShadowGallery, which takes
 * the place of MediaStore's insertImage so the saved path can be read back.
 */
package com.dralevo.fenxiao.fragment;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dralevo.core.data.SPEngine;
import com.dralevo.core.util.AppFileHelper;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.CourseDetailActivity;
import com.dralevo.fenxiao.activity.MainActivity;
import com.dralevo.fenxiao.testing.TestServer;
import com.dralevo.fenxiao.widgets.PosterSaveDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's discover tab: the poster pager from the server stand-in, opening a course and saving a poster. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DiscoverTabTest.ShadowGallery.class)
public class DiscoverTabTest {

    /** The device's gallery: Robolectric's own ImageDecoder cannot read a file back, so the insert is recorded here. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        /**
         * Paths in the order insertImage received them; the test reads index 0 as the first saved
         * poster.
         */
        static final List<String> inserted = new ArrayList<>();

        @Implementation
        protected static String insertImage(ContentResolver resolver, String imagePath, String name, String description) {
            inserted.add(imagePath);
            // The URI is numbered by list size, so the first insert returns ".../media/1" and the
            // second ".../media/2", giving the caller a non-null result.
            return "content://media/external/images/media/" + inserted.size();
        }
    }

    /**
     * Filled once per class; TestServer.start hands every test class in this sandbox the same
     * instance.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        // Must run before MainActivity or any app class loads, because start sets the
        // fenxiao.server property that those classes read when they load.
        server = TestServer.start();
    }

    /** Runs the main looper and its clock a little, so views are laid out and delayed posts run. */
    private static void settle() {
        // idleFor moves the looper's clock forward 50 ms and runs every message due by then; a
        // plain idle() would leave delayed posts queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Encodes a blank image of the given size as PNG bytes with ImageIO; only its size and that it
     * decodes matter to the test.
     */
    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Searches the children for the view tagged with the boxed position, because a ViewPager's
     * child order is not its page order. Returns null while that page is not attached.
     */
    private static View page(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) return pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void discoverShowsPostersOpensTheirCourseAndSavesOne() throws Exception {
        // Each file is stored under the last path segment of the poster's poster_address, so an
        // address ending in "/a.png" is served as "a.png" with a 300x520 PNG.
        for (String poster : new String[]{"m1", "m2"}) {
            String address = server.find("posters", "poster_id", poster).get("poster_address").getAsString();
            server.putFile(address.substring(address.lastIndexOf('/') + 1), png(300, 520));
        }
        // The token and login state must be set before MainActivity is built so that its requests
        // go out as user u1.
        SPEngine.getSPEngine().getUserInfo().setAccess_token(server.find("users", "user_id", "u1").get("token").getAsString());
        SPEngine.getSPEngine().setLoginState(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_tab_discover).performClick();
        settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.rl_vp_container).findViewById(R.id.view_pager);
        // There are two waits: first until the adapter holds both posters, then until page 0 is
        // attached. settle runs inside the second condition so that the clock advances on every
        // poll.
        TestServer.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        TestServer.waitUntil(() -> {
            settle();
            return page(pager, 0) != null;
        });

        // Tapping a poster opens its course.
        page(pager, 0).performClick();
        // getNextStartedActivity pops the Intent Robolectric recorded, so this reads only the
        // start caused by the tap.
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("s1", course.getStringExtra("course_id"));

        // "Save" renders the poster with its QR code and writes it to the gallery directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page(pager, 0).findViewById(R.id.ll_save_pic).performClick();
        Dialog save = null;
        // Keeps the last PosterSaveDialog among all dialogs shown so far. If none was shown, save
        // stays null and the next line throws a NullPointerException rather than an assertion
        // error.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog instanceof PosterSaveDialog) save = dialog;
        assertTrue(save.isShowing());
        // Polls with the clock advancing until the shadowed insertImage records a path.
        TestServer.waitUntil(() -> {
            settle();
            return !ShadowGallery.inserted.isEmpty();
        });
        File saved = new File(ShadowGallery.inserted.get(0));
        // The saved file must sit directly in AppFileHelper.getPublicImageDir(), be named with the
        // prefix "zxexport" and be non-empty.
        assertEquals(AppFileHelper.getPublicImageDir(), saved.getParentFile());
        assertTrue(saved.getName().startsWith("zxexport") && saved.length() > 0);
        // The saved picture is the poster with the course's share QR code on it.
        assertTrue(((ImageView) save.findViewById(R.id.iv_poster)).getDrawable() != null);
        assertTrue(((ImageView) save.findViewById(R.id.iv_qrcode)).getDrawable() != null);
        // This copy is needed because save is reassigned in the loop above, and a lambda may only
        // capture effectively final locals.
        final Dialog saveDialog = save;
        // The dialog must close itself after saving, within TestServer's 10-second limit.
        TestServer.waitUntil(() -> !saveDialog.isShowing());
    }
}

/*
 * Starts the course list, search, lecturer and empty-play screens with Robolectric against the
 * shared AppServer and checks what they render. Tests that need more data deep-copy course c1 into
 * server.table("courses") under new ids, and remove those rows in finally so later tests see the
 * original table. shown, touch and pullUp turn a view tree into searchable text and fake finger
 * gestures; HomeTabTest reuses all three. Every wait goes through TestServer.waitUntil, which
 * idles the main looper until the server's replies have been delivered.
 */
package com.dralevo.fenxiao.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.fenxiao.R;
import com.dralevo.fenxiao.activity.CourseDetailActivity;
import com.dralevo.fenxiao.activity.EmptyPlayActivity;
import com.dralevo.fenxiao.activity.HomeSearchActivity;
import com.dralevo.fenxiao.helper2.CourseNavigator;
import com.dralevo.fenxiao.testing.TestServer;
import com.dralevo.fenxiao.ui.lecturer.LecturerInfoActivity;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course list, search, lecturer and recommended-list screens, each started as the app starts
 * it, showing the server stand-in's courses.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {

    /**
     * Same shared instance that TestServer.start returns to every test class in this sandbox.
     */
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    /** Lays the view out tall enough for every row, then joins the texts of its shown TextViews. */
    static String shown(View view) {
        // The view is measured EXACTLY 480 by 40000 pixels so that a RecyclerView or ListView
        // binds every row, not just a screenful; rows left unbound would be missing from the text.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        // Layout must follow measure, because that is when lists create and position their row
        // views.
        view.layout(0, 0, 480, 40000);
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so a hidden
        // empty-state message never reaches the text.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as Button and EditText count too. Text is appended depth-first
        // with a '|' after each, so rows "A" then "B" give "A|B|".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Sends one touch event at x 100 and height y, with down and event time both set to now and no
     * meta state. It is recycled after dispatch so the event pool can reuse it.
     */
    public static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger pulling the list up past its end. */
    static void pullUp(SimpleRefreshLayout layout) {
        // The layout is laid out first so that it has a size before the touches arrive.
        shown(layout);
        // The finger goes down at 1000, makes a 20px move and then a 380px move up to 600, and
        // lifts there, dragging the content upward past the list's end.
        touch(layout, MotionEvent.ACTION_DOWN, 1000);
        touch(layout, MotionEvent.ACTION_MOVE, 980);
        touch(layout, MotionEvent.ACTION_MOVE, 600);
        touch(layout, MotionEvent.ACTION_UP, 600);
    }

    @Test
    public void prefectureListLoadsItsSecondPageOnPullUpAndOpensATappedCourse() {
        // Adds ten copies of c1 with ids page1..page10 and titles "分页课程1".."分页课程10", appended
        // after the existing rows.
        for (int i = 1; i <= 10; i++) {
            JsonObject course = server.find("courses", "course_id", "c1").deepCopy();
            course.addProperty("course_id", "page" + i);
            course.addProperty("course_title", "分页课程" + i);
            server.table("courses").add(course);
        }
        try {
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            // The list is opened the way the app opens it, then built from the recorded Intent so
            // it gets the same extras.
            CourseNavigator.openCourseList(home, "p1", "精品课", false);
            Intent open = shadowOf(home).getNextStartedActivity();
            CourseListActivity list = Robolectric.buildActivity(CourseListActivity.class, open).setup().get();
            RecyclerView recycler = list.findViewById(R.id.recycler_view);
            TestServer.waitUntil(() -> recycler.getAdapter().getItemCount() > 0);
            // The first page holds 10 rows, and "分页课程10", added last, must not be among them.
            assertEquals(10, recycler.getAdapter().getItemCount());
            String firstPage = shown(recycler);
            assertTrue(firstPage, firstPage.contains("营养入门第一课") && firstPage.contains("儿童睡眠指南"));
            assertFalse(firstPage.contains("分页课程10"));

            pullUp(list.findViewById(R.id.refresh_layout));
            TestServer.waitUntil(() -> recycler.getAdapter().getItemCount() > 10);
            // After the second page the count is 13, that is 10 rows from page one plus 3 more.
            assertEquals(13, recycler.getAdapter().getItemCount());
            assertTrue(shown(recycler).contains("分页课程10"));

            recycler.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_container).performClick();
            Intent detail = shadowOf(list).getNextStartedActivity();
            assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals("c2", detail.getStringExtra("course_id"));
        } finally {
            // Each added row is found by its unique id and removed, even when an assertion above
            // failed.
            for (int i = 1; i <= 10; i++) server.table("courses").remove(server.find("courses", "course_id", "page" + i));
        }
    }

    @Test
    public void searchFindsCoursesByAWordOfTheTitleAndShowsTheEmptyStateForNone() {
        HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.et_input);
        ListView results = search.findViewById(R.id.listview);
        View empty = search.findViewById(R.id.ll_empty);

        // onEditorAction with IME_ACTION_SEARCH triggers the same search as the keyboard's search
        // key.
        input.setText("睡眠");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestServer.waitUntil(() -> results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        assertTrue(shown(results).contains("儿童睡眠指南"));
        assertEquals(View.GONE, empty.getVisibility());

        input.setText("火星");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The test waits for the empty view rather than for a count, because the list still shows
        // the previous search's row until the reply is applied.
        TestServer.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, results.getAdapter().getCount());
        assertEquals("冷风徐来，空空如也~", ((TextView) search.findViewById(R.id.tv_empty_describe)).getText().toString());
    }

    @Test
    public void aFullPageOfResultsAfterAShortSearchStillLoadsItsNextPageOnScrollingToTheEnd() {
        // Adds twenty-five matching copies of c1, found1..found25, titled "搜索分页1".."搜索分页25".
        for (int i = 1; i <= 25; i++) {
            JsonObject course = server.find("courses", "course_id", "c1").deepCopy();
            course.addProperty("course_id", "found" + i);
            course.addProperty("course_title", "搜索分页" + i);
            course.addProperty("position", 1000 + i);
            server.table("courses").add(course);
        }
        try {
            HomeSearchActivity search = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
            EditText input = search.findViewById(R.id.et_input);
            ListView results = search.findViewById(R.id.listview);
            input.setText("睡眠");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // A one-result search runs first, so the 25-match search follows a short result list.
            TestServer.waitUntil(() -> results.getAdapter().getCount() == 1);

            input.setText("搜索分页");
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // 20 rows make up the first page of the 25 matches; the remaining 5 must come from the
            // next page.
            TestServer.waitUntil(() -> results.getAdapter().getCount() == 20);
            shadowOf(getMainLooper()).idle();
            // Twenty drags from y 400 up to 20 scroll the ListView to its end, which should
            // request the next page.
            for (int drag = 0; drag < 20; drag++) {
                touch(results, MotionEvent.ACTION_DOWN, 400);
                touch(results, MotionEvent.ACTION_MOVE, 380);
                touch(results, MotionEvent.ACTION_MOVE, 20);
                touch(results, MotionEvent.ACTION_UP, 20);
            }
            // The expected count is 20 + 5 = 25.
            TestServer.waitUntil(() -> results.getAdapter().getCount() == 25);
            // The trailing '|' matches only the title "搜索分页1", not "搜索分页10" to "搜索分页19", which
            // share that prefix.
            assertTrue(shown(results).contains("搜索分页1|"));
        } finally {
            for (int i = 1; i <= 25; i++) server.table("courses").remove(server.find("courses", "course_id", "found" + i));
        }
    }

    @Test
    public void lecturerPageShowsTheLecturerWithHisSeriesAndCourses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LecturerInfoActivity.class).putExtra("lecturer_id", "l2");
        LecturerInfoActivity page = Robolectric.buildActivity(LecturerInfoActivity.class, intent).setup().get();
        RecyclerView recycler = page.findViewById(R.id.recycler_view);
        TestServer.waitUntil(() -> recycler.getAdapter().getItemCount() == 3);
        String text = shown(recycler);
        assertTrue(text, text.contains("刘医生") && text.contains("育儿系列课") && text.contains("儿童睡眠指南"));
        // c1's title must be absent, so the page lists only l2's courses.
        assertFalse(text.contains("营养入门第一课"));
    }

    @Test
    public void emptyPlayScreenListsTheRecommendedCourses() {
        EmptyPlayActivity screen = Robolectric.buildActivity(EmptyPlayActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        TestServer.waitUntil(() -> list.getAdapter().getCount() > 1);
        String text = shown(list);
        assertTrue(text, text.contains("营养入门第一课") && text.contains("免费健康讲座"));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_empty).getVisibility());
        // A final idle runs whatever is still queued on the main looper before the test ends.
        shadowOf(getMainLooper()).idle();
    }
}

/*
 * Starts course-related screens from any Context. openCourse sends a course either to the series
 * subscription screen or to the course detail screen. The other two methods build explicit Intents
 * with extras that the target activities read by key.
 */
package com.dralevo.fenxiao.helper2;

import android.content.Context;
import android.content.Intent;

import com.dralevo.fenxiao.activity.CourseDetailActivity;
import com.dralevo.fenxiao.ui.home.CourseListActivity;
import com.dralevo.fenxiao.ui.series.SubscribeSeriesActivity;

public class CourseNavigator {

    public static void openCourse(Context context, String courseId, boolean isFree, boolean isOpenViped, boolean isSeries) {
        // Only a series that is also open-vip goes to the subscription screen. A series without
        // open-vip, or any single course, opens the detail page.
        if (isSeries && isOpenViped) {
            openSubscribeSeries(context, isFree, courseId);
        } else {
            CourseDetailActivity.start(context, courseId, isFree, isOpenViped);
        }
    }

    public static void openSubscribeSeries(Context context, boolean isFree, String courseId) {
        Intent intent = new Intent(context, SubscribeSeriesActivity.class);
        // The free flag travels under the key from_play, so the subscription screen must read that
        // key.
        intent.putExtra("from_play", isFree);
        intent.putExtra("course_id", courseId);
        context.startActivity(intent);
    }

    public static void openCourseList(Context context, String prefectureId, String prefectureTitle, boolean isFree) {
        Intent intent = new Intent(context, CourseListActivity.class);
        // The list screen reads the free flag, id and title under these three prefecture_ keys.
        intent.putExtra("prefecture_free", isFree);
        intent.putExtra("prefecture_id", prefectureId);
        intent.putExtra("prefecture_title", prefectureTitle);
        context.startActivity(intent);
    }
}

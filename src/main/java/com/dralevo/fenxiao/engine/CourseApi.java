/*
 * Builds query parameters for course-list endpoints and sends each one as a GET through a new
 * ApiClient bound to the caller's ApiCallback, with a distinct request code per method. The
 * ApiClient is created before the try block. Any exception while filling the JSON is caught here
 * and is not passed to the callback. Caching is switched on for reference lists and, mostly, for
 * first pages; other requests leave it at ApiClient's default.
 */
package com.dralevo.fenxiao.engine;

import android.text.TextUtils;

import com.dralevo.core.lifecycle.ApiCallback;
import com.dralevo.core.lifecycle.ApiClient;
import com.dralevo.core.util.StringUtils;
import com.dralevo.fenxiao.data.UrlConstants;
import com.dralevo.fenxiao.engine.entity.ClassifyEntity;
import com.dralevo.fenxiao.engine.entity.CourseEntity;
import com.dralevo.fenxiao.engine.entity.PosterEntity;

import org.json.JSONObject;

public class CourseApi {

    /*
     * 课程列表
     */
    public void getCourseList(ApiCallback callback, int listType, String lastCourseId, int pageCount, String classifyId) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("list_type", listType);
            jsonObject.put("last_course_id", lastCourseId);
            jsonObject.put("page_count", pageCount);
            // classify_id is left out when it is null or empty, so the request never carries an
            // empty classification value.
            if (!TextUtils.isEmpty(classifyId)) {
                jsonObject.put("classify_id", classifyId);
            }
            // "0" marks the first page, and only that page enables the cache. For example,
            // lastCourseId "57" leaves caching at the client default. A null lastCourseId is
            // dropped from the body by JSONObject.put.
            if ("0".equals(lastCourseId)) {
                client.setCacheEnabled(true);
            }
            client.getWithParams(101, UrlConstants.COURSE_LIST, CourseEntity.class, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * 热门课程
    * */
    public void getHotCourseList(ApiCallback callback) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            // list_type is sent as the string "1", whereas getCourseList puts an int. This hits
            // the same COURSE_LIST URL under code 102 and always caches.
            jsonObject.put("list_type", "1");
            client.setCacheEnabled(true);
            client.getWithParams(102, UrlConstants.COURSE_LIST, CourseEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    /*
     * 课程的海报列表
     */
    public void getCoursePosters(ApiCallback callback, String courseId, long position,
                                 int pageCount) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            // Caching is enabled when a course id is given or when position is 0. With no course
            // id and position 20 it stays at the default; with a course id and position 20 it
            // still caches.
            if (!StringUtils.isEmpty(courseId)) {
                jsonObject.put("course_id", courseId);
                client.setCacheEnabled(true);
            }
            if (position == 0) {
                client.setCacheEnabled(true);
            }
            jsonObject.put("position", position);
            jsonObject.put("page_count", pageCount);
            client.getWithParams(105, UrlConstants.COURSE_POSTER, PosterEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    /*
     * 课程栏目列表
     */
    public void getCourseColumnList(ApiCallback callback, long position, int pageCount) {
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", position);
            jsonObject.put("page_count", pageCount);
            // Only the first page, position 0, enables the cache.
            if (position == 0) {
                client.setCacheEnabled(true);
            }
            client.getWithParams(111, UrlConstants.COURSE_COLUMN_LIST,
                    CourseEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    /*
     * 课程分类列表
     */
    public void getClassifyList(ApiCallback callback) {
        ApiClient client = new ApiClient(callback);
        try {
            // Sends an empty JSON object, and the classification list always caches.
            JSONObject jsonObject = new JSONObject();
            client.setCacheEnabled(true);
            client.getWithParams(113, UrlConstants.COURSE_CLASSIFY_LIST, ClassifyEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }

    /*
     * 搜索课程
     */
    public void searchCourses(ApiCallback callback, String searchKey, String upUpdateTime, long position, long pageCount) {
        // Search never enables the cache. A null searchKey or upUpdateTime is simply left out by
        // JSONObject.put.
        ApiClient client = new ApiClient(callback);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("search_key", searchKey);
            jsonObject.put("up_update_time", upUpdateTime);
            jsonObject.put("position", position);
            jsonObject.put("page_count", pageCount);
            client.getWithParams(114, UrlConstants.COURSE_SEARCH_LIST,
                    CourseEntity.class, jsonObject);
        } catch (Exception e) {
        }
    }
}

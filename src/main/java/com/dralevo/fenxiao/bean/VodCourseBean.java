/*
 * Holds the course record that Gson fills from getVodCourse and getSeriesVodCourse responses.
 * After parsing, parseFile copies file_address into file_path when only the address is set.
 */
package com.dralevo.fenxiao.bean;

import android.text.TextUtils;

public class VodCourseBean {

    public String course_id;
    public String course_title;
    public int course_type;
    public String share_url;
    public String share_card;
    public String lecturer_id;
    public String lecturer_name;
    public String lecturer_title;
    public String classify_name;
    public String course_url;
    public String lecturer_avatar_address;
    public String series_title;
    public float course_price;
    public long course_duration;
    public long sale_total;
    public int charge_type;
    public int count;
    public int status;
    public String file_address;
    public String file_path;
    public boolean is_test;
    public boolean is_bought;
    public boolean is_join_course;

    public String s_course_id;
    public float distributer_income;

    // 没有 file_path 时使用 file_address
    public void parseFile() {
        // Only a null or empty file_path is replaced, so a non-empty file_path always wins. When
        // both are empty, nothing changes.
        if (!TextUtils.isEmpty(file_address) && TextUtils.isEmpty(file_path)) {
            file_path = file_address;
        }
    }

}

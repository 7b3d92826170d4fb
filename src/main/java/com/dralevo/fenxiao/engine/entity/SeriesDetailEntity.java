/*
 * Series detail payload without code or msg: the series itself, its lecturer, the distributor
 * income, is_bought and is_join_shop as booleans, and test_course_id.
 */
package com.dralevo.fenxiao.engine.entity;

public class SeriesDetailEntity {

    public SeriesDetailBean course_info;
    public LecturerInfo lecturer_info;
    public float distributer_income;
    public boolean is_bought;
    public boolean is_join_shop;
    public String test_course_id;

    /**
     * update_status is an int here, while ColumnCourseDetailBean holds it as a string and compares
     * it with "1".
     */
    public static class SeriesDetailBean {
        public int status;
        public String share_url;
        public float course_price;
        public String course_url;
        public String buy_tips;
        public int course_type;
        public int charge_type;
        public String course_title;
        public int count;
        public String cycle;
        public String course_id;
        public String course_remark;
        public String target_user;
        public String classify_name;
        public String update_type;
        public int update_status;
        public long sale_total;
        public boolean is_join_course;
        public String share_card;

    }

    /**
     * Separate from LecturerInfoEntity.LecturerInfo and lacks its sale_num_total field.
     */
    public static class LecturerInfo {
        public String avatar_address;
        public String lecturer_id;
        public String lecturer_name;
        public String lecturer_title;
        public String lecturer_remark;
    }
}

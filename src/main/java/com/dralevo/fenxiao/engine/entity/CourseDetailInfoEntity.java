/*
 * Course detail payload without the code and msg envelope. It uses booleans for is_join_shop,
 * is_bought and is_join_course, and long counts where CourseDetailEntity uses ints.
 */
package com.dralevo.fenxiao.engine.entity;

public class CourseDetailInfoEntity {

    public CourseDetailBean course_info;
    public boolean is_join_shop;
    public boolean is_bought;
    public double distributer_income;

    /**
     * Adds lecturer_id, lecturer_remark and share_card over CourseDetailEntity.CourseDetailBean;
     * course_type, status, sale_total and the durations are long here.
     */
    public static class CourseDetailBean {
        public float course_price;
        public String lecturer_avatar_address;
        public String share_url;
        public long course_duration;
        public String course_title;
        public String lecturer_name;
        public String lecturer_title;
        public String buy_tips;
        public String target_user;
        public int charge_type;
        public String lecturer_remark;
        public String share_card;
        public String course_id;
        public long course_type;
        public long free_file_duration;
        public String course_url;
        public String lecturer_id;
        public String course_remark;
        public String free_file_address;
        public long sale_total;
        public String classify_name;
        public boolean is_join_course;
        public long status;

    }
}

/*
 * Models a column course detail response. course_info describes the parent course and
 * c_course_info_list holds SubCourse entries. The wrapper also carries the distributor income and
 * an int is_bought.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class ColumnCourseDetailEntity extends BaseOldEntity {

    public ColumnCourseDetailResData res_data;

    public static class ColumnCourseDetailResData {
        public ColumnCourseDetailBean course_info;
        public float distributer_income;
        public int is_bought;
        public List<SubCourse> c_course_info_list;
    }

    public static class ColumnCourseDetailBean {
        public String share_url;
        public float course_price;
        public int course_type;
        public int free_file_duration;
        public String course_url;
        public String target_user;
        public String free_file_address;
        public String course_id;
        public String course_title;
        public int course_duration;
        public int charge_type;
        public String lecturer_title;
        public String course_remark;
        public String lecturer_avatar_address;
        public String lecturer_remark;
        public String buy_tips;
        public String lecturer_name;
        public int status;
        public String update_status;
        public String update_type;
        public String sale_total;
        public int is_join_course;
        public long count;
        public String cycle;

        /**
         * Returns the finished label "已完结" only when update_status is exactly "1"; null, "0" or
         * any other string gives the updating label "更新中".
         */
        public String getUpdateStatusDesc() {
            return "1".equals(update_status) ? "已完结" : "更新中";
        }
    }
}

/*
 * Lecturer payload without code or msg: profile fields plus long course_num and series_num counts.
 */
package com.dralevo.fenxiao.engine.entity;

public class LecturerInfoEntity {

    public LecturerInfo lecturer_info;
    public long course_num;
    public long series_num;

    public static class LecturerInfo {
        public String lecturer_remark;
        public long sale_num_total;
        public String avatar_address;
        public String lecturer_id;
        public String lecturer_name;
        public String lecturer_title;
    }
}

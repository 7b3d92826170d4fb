/*
 * Response wrapper whose res_data holds one course's playback details. It also carries a second
 * set of c_-prefixed fields for a column entry, which converFromColumn copies over the plain
 * fields.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class CourseVodEntity extends BaseOldEntity {

    public CourseVodBean res_data;

    public class CourseVodBean {
        public String course_id;//课程id
        public String course_title;//课程标题
        public int course_duration;//时长

        public String course_url;//课程封面
        public String c_course_id;
        public String c_course_title;
        public int c_course_duration;
        public String c_course_url;

        public int course_type;
        public int is_join_course;
        public float distributer_income;//课程分销收益
        public String lecturer_name;//讲师名称
        public int charge_type;//课程收费方式
        public int status;//课程在售状态
        public int is_test;
        public String file_address;//音视频文件地址

        public String c_file_path;

        public String share_url;//分销分享链接
        public List<CommentBean> comment_info_list;

        /**
         * Overwrites id, title, duration, cover and file address with the c_ values, even when
         * those are null or zero. Every other field is left untouched. Note that c_file_path lands
         * in file_address.
         */
        public void converFromColumn(){
            course_id = c_course_id;
            course_title = c_course_title;
            course_duration = c_course_duration;
            course_url = c_course_url;
            file_address = c_file_path;
        }
    }
}

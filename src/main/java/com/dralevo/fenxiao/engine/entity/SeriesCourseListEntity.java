/*
 * Lessons in a series, each with id, title, course_url, create_time, visit and comment counts,
 * position and an is_test flag.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class SeriesCourseListEntity {

    public List<SeriesCourseBean> s_course_info_list;

    public static class SeriesCourseBean {
        public String s_course_id;
        public String course_title;
        public String course_url;
        public long create_time;
        public long visit_times;
        public long comment_count;
        /**
         * Starts at 1000 for every new instance; any value assigned later replaces it.
         */
        public int course_duration = 1000;
        public String position;
        public boolean is_test;
    }
}

/*
 * Response wrapper whose res_data holds sub-course ids as plain strings in c_course_ids_str.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class SubCourseIdsEntity extends BaseOldEntity {

    public SubCourseResData res_data;

    public static class SubCourseResData {
        public List<String> c_course_ids_str;
    }
}

/*
 * One sub-course record: id, title, remark, numeric creation time and position.
 */
package com.dralevo.fenxiao.engine.entity;

public class SubCourse {
    public String c_course_id;
    public String c_course_title;
    public String c_course_remark;
    public long c_create_time;
    public long position;
}

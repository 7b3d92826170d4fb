/*
 * Single course detail response: res_data pairs course_info with the distributor income and an int
 * is_bought, next to the inherited code and msg.
 */
package com.dralevo.fenxiao.engine.entity;

public class CourseDetailEntity extends BaseOldEntity {

	public CourseDetailResData res_data;

	public static class CourseDetailResData {
		public CourseDetailBean course_info;
		public float distributer_income;
		public int is_bought;
	}

	/**
	 * Unlike ColumnCourseDetailBean it has classify_name but no lecturer_remark or update fields,
	 * and is_join_course is an int.
	 */
	public static class CourseDetailBean {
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
		public String buy_tips;
		public String lecturer_name;
		public int status;
		public String sale_total;
		public int is_join_course;
		public String classify_name;
	}
}

/*
 * Course list item used by CourseEntity and DynamicPrefectureEntity, with pricing, income, sales
 * counts, and zone and category fields. Several flags, such as is_bought, is_join_shop and
 * is_series, arrive as strings.
 */
package com.dralevo.fenxiao.engine.entity;

public class CourseBean {

    public String course_id;
    public String course_url;
    public int course_type;
    public String course_title;
    public String lecturer_name;
    public String lecturer_title;
    public int distribute_times;
    public String share_url;
    public int course_duration;//时长
    public float course_price;
    public float distributer_income;
    /**
     * position is a long here, while several other entities carry it as a String.
     */
    public long position;
    public int charge_type;
    public int count;
    public int sale_num;
    public String prefecture_id;
    public String prefecture_name;
    public String is_bought;
    public String up_update_time;
    public String classify_name;
    public String is_join_shop;
    public String is_series;

    /**
     * Covers course_id through position only; charge_type, count, sale_num, the prefecture fields,
     * is_bought, up_update_time, classify_name, is_join_shop and is_series are not printed.
     */
    @Override
    public String toString() {
        return "CourseBean{" +
                "course_id='" + course_id + '\'' +
                ", course_url='" + course_url + '\'' +
                ", course_type=" + course_type +
                ", course_title='" + course_title + '\'' +
                ", lecturer_name='" + lecturer_name + '\'' +
                ", lecturer_title='" + lecturer_title + '\'' +
                ", distribute_times=" + distribute_times +
                ", share_url='" + share_url + '\'' +
                ", course_duration=" + course_duration +
                ", course_price=" + course_price +
                ", distributer_income=" + distributer_income +
                ", position=" + position +
                '}';
    }
}

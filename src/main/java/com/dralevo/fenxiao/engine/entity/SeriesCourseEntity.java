/*
 * Series course list payload without code or msg; SeriesCourse defines value equality so items
 * compare by content.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class SeriesCourseEntity {

    public List<SeriesCourse> course_info_list;

    public static class SeriesCourse{

        /**
         * Two courses are equal when their toString renderings match. Because toString lists all
         * sixteen fields, equality means every field matches. A null argument or an instance of
         * another class is unequal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SeriesCourse that = (SeriesCourse) o;

            return toString().equals(that.toString());
        }

        /**
         * Hashes only course_id, which fits equals because equal objects render the same
         * course_id; course_id must be non-null here or this call throws a NullPointerException.
         */
        @Override
        public int hashCode() {
            return course_id.hashCode();
        }

        public String course_id;
        public int course_type;
        public String course_url;
        public String course_title;
        public String lecturer_name;
        public String lecturer_title;
        public long distribute_times;
        public String share_url;
        public float course_price;
        public long buy_times;
        public float distributer_income;
        public long position;
        public String classify_name;
        public int charge_type;
        public String is_join_shop;
        public boolean is_bought;

        /**
         * Field order here differs from declaration order; changing how any field is rendered also
         * changes the result of equals.
         */
        @Override
        public String toString() {
            return "SeriesCourse{" +
                    "course_id='" + course_id + '\'' +
                    ", course_title='" + course_title + '\'' +
                    ", course_type=" + course_type +
                    ", course_url='" + course_url + '\'' +
                    ", distribute_times=" + distribute_times +
                    ", share_url='" + share_url + '\'' +
                    ", course_price=" + course_price +
                    ", distributer_income=" + distributer_income +
                    ", position=" + position +
                    ", classify_name='" + classify_name + '\'' +
                    ", charge_type=" + charge_type +
                    ", buy_times=" + buy_times +
                    ", lecturer_name='" + lecturer_name + '\'' +
                    ", lecturer_title='" + lecturer_title + '\'' +
                    ", is_bought=" + is_bought +
                    ", is_join_shop='" + is_join_shop + '\'' +
                    '}';
        }
    }


}

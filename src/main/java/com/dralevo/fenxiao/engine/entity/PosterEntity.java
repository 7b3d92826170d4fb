/*
 * Poster material response: each PosterBean pairs poster text and image address with its course's
 * id, title, lecturer, charge type, income and duration.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class PosterEntity extends BaseOldEntity {
    public PosterList res_data;

    public static class PosterBean {
        public String poster_content;
        public long position;
        public String poster_id;
        public String poster_address;
        public String share_url;
        public String course_id;
        public String course_title;
        public String lecturer_title;
        public String lecturer_name;
        public int charge_type;
        public float distributer_income;
        public int course_duration;
        public String is_series;
        /**
         * expand is a plain boolean that starts false.
         */
        public boolean expand;
    }

    public static class PosterList {
        public List<PosterBean> material_info_list;

    }

}

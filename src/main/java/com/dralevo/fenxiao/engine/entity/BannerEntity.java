/*
 * Models the banner response, where res_data wraps a list of carousel entries with image, title,
 * link target and series flag.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class BannerEntity extends BaseOldEntity {

    public BannerResData res_data;

    public static class BannerBean {

        public String type;
        public String carousel_img;
        public String carousel_title;
        public String link_to;
        public String is_series;

        /**
         * Prints only type, image and link; carousel_title and is_series are left out.
         */
        @Override
        public String toString() {
            return "BannerBean{" +
                    "type=" + type +
                    ", carousel_img='" + carousel_img + '\'' +
                    ", link_to='" + link_to + '\'' +
                    '}';
        }
    }

    public static class BannerResData {
        public List<BannerBean> carousel_info_list;
    }
}

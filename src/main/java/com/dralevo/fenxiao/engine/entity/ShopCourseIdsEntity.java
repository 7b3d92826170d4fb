/*
 * Response holding the shop's course ids in a Set, so duplicate ids collapse and membership checks
 * are direct.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.Set;

public class ShopCourseIdsEntity extends BaseOldEntity {

    public ShopCourseResData res_data;

    public static class ShopCourseResData {
        public Set<String> course_id_str;
    }


}

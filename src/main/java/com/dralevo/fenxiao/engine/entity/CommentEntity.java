/*
 * Comment list response whose res_data wraps the CommentBean list.
 */
package com.dralevo.fenxiao.engine.entity;

import java.util.List;

public class CommentEntity extends BaseOldEntity {
    public CommentResData res_data;

    public static class CommentResData {
        public List<CommentBean> comment_info_list;
    }
}

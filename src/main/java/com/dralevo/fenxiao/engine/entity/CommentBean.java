/*
 * One comment entry: author user, text, creation time, position and an int is_lecturer flag.
 */
package com.dralevo.fenxiao.engine.entity;

import com.dralevo.fenxiao.data.User;

public class CommentBean {

    public User user_info;
    public String content;
    public long create_time;
    public long position;
    public int is_lecturer;
}

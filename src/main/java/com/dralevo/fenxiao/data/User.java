package com.dralevo.fenxiao.data;

/**
 * The author of a comment, as the server sends it under user_info.
 */
public class User {
    public String nick_name;
    public String avatar_address;
}

/*
 * Offers one blank check that counts null, whitespace-only text and the word null in any letter
 * case as empty.
 */
package com.dralevo.core.util;

/**
 * 字符串的常用工具类
 */
public class StringUtils {

    /**
     * 判断字符是否为空，null也认为是空，为空就是true
     */
    public static boolean isEmpty(String str) {

        return str == null || str.toLowerCase().equals("null") || "".equals(str.trim());
    }
}

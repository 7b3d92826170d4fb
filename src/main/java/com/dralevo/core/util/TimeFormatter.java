/*
 * Turns epoch milliseconds into short Chinese labels relative to now, and otherwise into a
 * yyyy-MM-dd HH:mm string from one lazily built shared formatter.
 */
package com.dralevo.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    private static Calendar calendar = Calendar.getInstance(Locale.getDefault());

    public static String formatRelativeTime(long timeMill) {
        // Zero or negative input gives an empty string.
        if (timeMill <= 0) {
            return "";
        }
        String dateStr = null;
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeMill);
        long now = System.currentTimeMillis();
        // Future times: under a minute ahead reads as just now, under a day as today, anything
        // later as the full date.
        if (now < timeMill) {
            if (timeMill - now < 60 * 1000) {
                dateStr = "刚刚";
            } else if (timeMill - now < 24 * 60 * 60 * 1000) {
                dateStr = "今天";
            } else {
                dateStr = formatDateTime(timeMill);
            }
        } else {
            long deltaTime = now - timeMill;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            // Days compare calendar dates, not 24-hour spans: 23:50 yesterday seen at 00:10 gives
            // days 1 and the label 昨天 23:50. Across a new year the years check sends even that
            // case to the full date.
            int days = calendar.get(Calendar.DAY_OF_YEAR) - time.get(Calendar.DAY_OF_YEAR);
            int years = calendar.get(Calendar.YEAR) - time.get(Calendar.YEAR);
            if (years == 0) {
                // Same calendar day: under a minute is just now, then whole minutes, then whole
                // hours, so 150 minutes ago reads 2小时前.
                if (days == 0) {
                    if (deltaTime < 60 * 1000) {
                        dateStr = "刚刚";
                    } else if (deltaTime < 60 * 60 * 1000) {
                        dateStr = deltaTime / (60 * 1000) + "分钟前";
                    } else if (deltaTime < 24 * 60 * 60 * 1000) {
                        dateStr = deltaTime / (60 * 60 * 1000) + "小时前";
                    }
                } else if (days == 1) {
                    // The hour is not padded but the minute is, giving labels such as 9:05.
                    String timeStr = time.get(Calendar.HOUR_OF_DAY) + ":" + padTwoDigits(time.get(Calendar.MINUTE));
                    dateStr = "昨天 " + timeStr;
                } else {
                    dateStr = formatDateTime(timeMill);
                }
            } else {
                dateStr = formatDateTime(timeMill);
            }
        }
        return dateStr;
    }

    public static String formatDateTime(long t) {
        Date date = new Date(t);
        // Built on first use with the default locale and kept for every later call.
        if (formatter == null) {
            formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        return formatter.format(date);
    }

    private static String padTwoDigits(int i) {
        // Pads 0 to 9 with a leading zero: 5 becomes 05, 12 stays 12.
        return i < 10 ? "0" + i : "" + i;
    }

    public static SimpleDateFormat formatter;
}

/*
 * Formats durations as text: whole minutes from seconds, mm:ss or hh:mm:ss clock strings from
 * milliseconds, and the two clocks joined as current/total for a progress label.
 */
package com.dralevo.core.util;

public class MediaTimeFormatter {
    /**
     * 格式化分钟
     *
     * @param seconds
     * @return
     */
    public static String formatMinutes(long seconds) {
        String str;
        if (seconds < 60) {
            str = "1分钟";
        } else {
            // Adding 0.5 before truncating rounds to the nearest minute: 90 s gives 2, 89 s gives
            // 1; under 60 s always shows 1.
            int minutes = (int) (seconds / 60.0 + 0.5);
            str = minutes + "分钟";
        }
        return str;
    }

    public static String formatMediaTime(long ms) {
        int second = (int) (ms / 1000);
        int s = second % 60;
        int m = second / 60 % 60;
        int h = second / 60 / 60;
        LogUtils.log("generateMediaTime:" + ms);
        // Hours appear only when nonzero: 3,725,000 ms gives 01:02:05, while 65,000 ms gives
        // 01:05.
        if (h > 0) {
            return String.format("%02d:%02d:%02d", h, m, s);
        }
        return String.format("%02d:%02d", m, s);
    }

    public static String formatProgress(long curMS, long durationMS) {
        StringBuilder builder = new StringBuilder();
        builder.append(formatMediaTime(curMS));
        builder.append("/");
        builder.append(formatMediaTime(durationMS));
        return builder.toString();
    }
}

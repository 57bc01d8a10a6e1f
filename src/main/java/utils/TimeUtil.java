/*
 * Converts between date-time strings, epoch milliseconds and elapsed-time text.
 */
package utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

    /**
     * "yyyy-MM-dd HH:mm:ss" 转成毫秒时间戳，格式不对返回 0。
     */
    public static long formatStringToLong(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            // The string is read in the device's default time zone.
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 经过的毫秒数显示成 "HH:mm:ss"，例如 3723000 显示 "01:02:03"。
     */
    public static String formatTime(long millis) {
        long seconds = millis / 1000;
        // Hours are not wrapped at 24, so 90000000 ms gives "25:00:00".
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
    }
}

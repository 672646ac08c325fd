/*
 * Formats the gap between two timestamps as whole days and hours.
 */
package passenger.dadiba.xiamen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 两个时间之间相差几天几小时，如 "2天3小时"。
     * 时间格式 yyyy-MM-dd HH:mm:ss，或纯数字的 yyyyMMddHHmmss；解析不了时返回 ""
     */
    public static String getDayHourseFromDate(String begin, String end) {
        try {
            // Partial hours are dropped, e.g. a gap of 50 hours 40 minutes gives 2天2小时. An end
            // before begin gives negative parts.
            long hours = (parse(end).getTime() - parse(begin).getTime()) / (60 * 60 * 1000L);
            return (hours / 24) + "天" + (hours % 24) + "小时";
        } catch (ParseException e) {
            return "";
        }
    }

    private static Date parse(String time) throws ParseException {
        // Exactly fourteen digits select the compact format; anything else is parsed with the
        // dashed format.
        String format = time.matches("\\d{14}") ? "yyyyMMddHHmmss" : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(format, Locale.CHINA).parse(time);
    }
}

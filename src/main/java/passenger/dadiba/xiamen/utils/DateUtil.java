/*
 * Lazily created singleton whose methods shift the current time by whole minutes with Calendar.
 * The string variants format the result with a SimpleDateFormat in Locale.CHINA. The date strings
 * are for now, +24 h and +48 h, while getHalfHourData and getTheDayDate return now +30 min and now
 * +48 h as Date.
 */
package passenger.dadiba.xiamen.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 预约用车的日期：今天、明天、后天；最早半小时后，最晚两天后的此刻
 */
public class DateUtil {
    private static DateUtil instance;

    public static synchronized DateUtil getInstance() {
        if (instance == null) {
            instance = new DateUtil();
        }
        return instance;
    }

    public String getTodayData(String format) {
        return format(addMinutes(0), format);
    }

    public String getTomoData(String format) {
        return format(addMinutes(24 * 60), format);
    }

    /**
     * 后天的日期
     */
    public String getTheDayFormatDate(String format) {
        return format(addMinutes(2 * 24 * 60), format);
    }

    /**
     * 半小时后
     */
    public Date getHalfHourData() {
        return addMinutes(30);
    }

    /**
     * 两天后的此刻，预约时间的上限
     */
    public Date getTheDayDate() {
        return addMinutes(2 * 24 * 60);
    }

    private Date addMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    private String format(Date date, String format) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; an
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }
}

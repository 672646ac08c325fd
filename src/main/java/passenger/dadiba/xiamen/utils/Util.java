/*
 * Reads the app's version name, rounds numeric strings to two decimal places and stamps the
 * current time.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

    /**
     * 当前版本名（清单中的 versionName），取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 数字字符串四舍五入保留两位小数，如 "3.456" 得 "3.46"，"5.0" 得 "5.00"
     */
    public static String RoundingDouble(String value) {
        // trim removes spaces around the number. A non-numeric string throws
        // NumberFormatException, and null throws NullPointerException, instead of returning a
        // value.
        return new BigDecimal(value.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 当前时间 yyyyMMddHHmmss，用作文件名
     */
    public static String getNowDate() {
        // A new SimpleDateFormat is made on each call, using the device time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}

/*
 * String helpers for phone numbers, money amounts and URL encoding. The instance is created lazily
 * under a lock, and only isMobileNo needs it.
 */
package passenger.dadiba.xiamen.utils;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrUtil {
    private static StrUtil instance;

    public static synchronized StrUtil getInstance() {
        if (instance == null) {
            instance = new StrUtil();
        }
        return instance;
    }

    /**
     * 手机号：1 开头，第二位 3/4/5/7/8，共 11 位
     */
    public boolean isMobileNo(String mobile) {
        // matches requires the whole string to fit the pattern, so spaces or a +86 prefix fail.
        return mobile != null && mobile.matches("^1[34578][0-9]{9}$");
    }

    /**
     * 金额（元）转文字：最多两位小数，去掉末尾的 0，如 12.0 得 "12"，12.50 得 "12.5"
     */
    public static String doubleTrans(double d) {
        // Rounds half-up at two places, e.g. 2.345 gives "2.35". toPlainString avoids the "1E+2"
        // form that stripTrailingZeros produces for 100.
        return BigDecimal.valueOf(d).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * 单个汉字按 UTF-8 做 URL 编码，其他字符原样返回
     */
    public static String getUTF(String str) {
        Matcher m = Pattern.compile("[\u4e00-\u9fa5]").matcher(str);
        // matches covers the whole input, so only a one-character string is ever encoded; "北京" is
        // returned unchanged.
        if (m.matches()) {
            try {
                str = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * 隐藏手机号中间四位，如 13812345678 得 138****5678；不足 11 位原样返回
     */
    public static String getVagueMobile(String mobile) {
        if (mobile == null || mobile.length() < 11) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }
}

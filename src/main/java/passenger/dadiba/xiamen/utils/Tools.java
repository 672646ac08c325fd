/*
 * Detects whether the system locale is Traditional Chinese and converts text to match. Also holds
 * small version-name and location-provider checks.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

import java.util.Locale;

public class Tools {
    /**
     * Created on first use and reused by every later call.
     */
    private static android.icu.text.Transliterator s2tTransliterator;

    /**
     * 当前语言类型：0 简体中文，1 繁体中文（用于 getappcommonconfig 的 languageType）
     */
    public static int getLanguage() {
        return isT() ? 1 : 0;
    }

    /**
     * 系统语言是否为繁体中文（Hant 文字，或台湾、香港、澳门地区的中文）
     */
    public static boolean isT() {
        Locale locale = Locale.getDefault();
        // A language other than Chinese is never treated as Traditional.
        if (!"zh".equals(locale.getLanguage())) {
            return false;
        }
        String country = locale.getCountry();
        // toString includes the script when the locale has one, e.g. "zh_TW_#Hant".
        return locale.toString().contains("Hant")
                || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }

    /**
     * 简体转繁体：系统语言为繁体时转换，否则原样返回
     */
    public static String s2t(String text, Context context) {
        // The ICU Transliterator needs API 29 or higher. Below that, or when text is null, the
        // text is returned unchanged.
        if (text == null || !isT() || Build.VERSION.SDK_INT < 29) {
            return text;
        }
        if (s2tTransliterator == null) {
            // "Hans-Hant" maps Simplified characters to Traditional ones.
            s2tTransliterator = android.icu.text.Transliterator.getInstance("Hans-Hant");
        }
        return s2tTransliterator.transliterate(text);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String getVersionName(Context context) {
        return Util.getVersionName(context);
    }

    /**
     * GPS 或网络定位是否打开
     */
    public static boolean isOPenGPS(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider being on counts as enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}

/*
 * Stores and reads single values in the preferences file named by AccessUserInfoKeeper. setParam
 * picks the put method from the value's runtime type and writes synchronously with commit.
 * getParam picks the get method from the type of the default value, so a key must be read with a
 * default of the same type it was saved with.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import passenger.dadiba.xiamen.api.AccessUserInfoKeeper;

/**
 * 轻量存储。与 AccessUserInfoKeeper 共用 "userinfo" 文件，所以 gpsRemind 与
 * 家/公司地址（homeLocation*、workLocation*）和用户信息是同一份，注销时一并清除。
 * 值的类型由默认值决定：Boolean、Integer，其他按 String。
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = AccessUserInfoKeeper.PREFERENCES_NAME;

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else {
            // Anything else, null included, is stored as its String.valueOf text, so null becomes
            // "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.commit();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        // A default that is not a Boolean, an Integer or a String throws ClassCastException here.
        return sp.getString(key, (String) defaultObject);
    }
}

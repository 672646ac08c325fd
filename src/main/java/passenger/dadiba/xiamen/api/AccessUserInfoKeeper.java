/*
 * Saves the logged-in user's phone, token, user number and GPS-reminder flag to the "userinfo"
 * SharedPreferences file, loads them back into a UserInfo, and blanks them again. A separate
 * method blanks the saved home and work places in the same file. Every method returns without
 * doing anything when the context is null, and the writers use commit, so the call blocks until
 * the values are stored.
 */
package passenger.dadiba.xiamen.api;

import android.content.Context;
import android.content.SharedPreferences;

public class AccessUserInfoKeeper {
    public static final String PREFERENCES_NAME = "userinfo";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USERNAME = "phone";
    private static final String KEY_USERNO = "userNo";
    public static final String KEY_HOMELOCATION = "homeLocation";
    public static final String KEY_HOMELOCATIONLAT = "homeLocationLat";
    public static final String KEY_HOMELOCATIONLON = "homeLocationLon";
    public static final String KEY_WORKLOCATION = "workLocation";
    public static final String KEY_WORKLOCATIONLAT = "workLocationLat";
    public static final String KEY_WORKLOCATIONLON = "workLocationLon";
    public static final String KEY_GPSREMIND = "gpsRemind";
    /**
     * The user must not be null, because each of its four getters is called. The GPS flag is
     * stored as a boolean and the other three values as strings.
     */
    public static void writeUserInfo(Context context, UserInfo user) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_USERNAME, user.getPhone());
        editor.putString(KEY_TOKEN, user.getToken());
        editor.putString(KEY_USERNO, user.getUserNo());
        editor.putBoolean(KEY_GPSREMIND,user.isGpsRemind());
        editor.commit();
    }

    public static void readUserInfo(Context context, UserInfo user) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // Keys that were never written read back as "" and false, so after a fresh install the
        // UserInfo holds empty strings rather than null.
        user.setPhone( pref.getString(KEY_USERNAME, ""));
        user.setToken(pref.getString(KEY_TOKEN, ""));
        user.setUserNo(pref.getString(KEY_USERNO, ""));
        user.setGpsRemind(pref.getBoolean(KEY_GPSREMIND,false));
    }

    public static void clearUserInfo(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Keys are overwritten with "" and false instead of being removed, so a later readUserInfo
        // gives exactly the same values as when nothing was ever saved.
        editor.putString(KEY_USERNAME, "");
        editor.putString(KEY_TOKEN, "");
        editor.putString(KEY_USERNO, "");
        editor.putBoolean(KEY_GPSREMIND,false);
        editor.commit();
    }
    public static void  clearshoucang(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Latitude and longitude are kept as strings, so they are blanked with "" just like the
        // place names.
        editor.putString(KEY_HOMELOCATION, "");
        editor.putString(KEY_HOMELOCATIONLAT, "");
        editor.putString(KEY_HOMELOCATIONLON, "");
        editor.putString(KEY_WORKLOCATION, "");
        editor.putString(KEY_WORKLOCATIONLAT, "");
        editor.putString(KEY_WORKLOCATIONLON, "");
        editor.commit();
    }

}

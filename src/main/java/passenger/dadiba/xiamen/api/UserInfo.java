/*
 * Holds the signed-in user's token, phone, user number, name and GPS-reminder flag in one lazily
 * created process-wide instance. AccessUserInfoKeeper fills it on the first getInstance, and
 * clearUserInfo drops it so the next call reads the stored values again.
 */
package passenger.dadiba.xiamen.api;

import android.content.Context;

/**
 * 当前登录用户，首次使用时由 AccessUserInfoKeeper 从 "userinfo" 中读取
 */
public class UserInfo {

    private static UserInfo instance;

    private String token;
    private String phone;
    private String userNo;
    private String name;
    private boolean gpsRemind;

    /**
     * Synchronized so two threads cannot each create and fill an instance; the context is used
     * only on the call that creates it.
     */
    public static synchronized UserInfo getInstance(Context context) {
        if (instance == null) {
            instance = new UserInfo();
            AccessUserInfoKeeper.readUserInfo(context, instance);
        }
        return instance;
    }

    /**
     * 只清除内存中的用户，下次 getInstance 重新读取
     */
    public static synchronized void clearUserInfo() {
        instance = null;
    }

    public String getToken() { return token; }

    public void setToken(String token) { this.token = token; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getUserNo() { return userNo; }

    public void setUserNo(String userNo) { this.userNo = userNo; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isGpsRemind() { return gpsRemind; }

    public void setGpsRemind(boolean gpsRemind) { this.gpsRemind = gpsRemind; }
}

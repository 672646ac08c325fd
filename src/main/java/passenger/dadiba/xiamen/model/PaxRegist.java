/*
 * Holds the login result: result code, token, user number and message. message has no getter and
 * is read as a public field.
 */
package passenger.dadiba.xiamen.model;

/**
 * 乘客登录（注册）结果
 */
public class PaxRegist {

    public int result;
    public String token;
    public String userNo;
    public String message;

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public String getUserNo() {
        return userNo;
    }
}

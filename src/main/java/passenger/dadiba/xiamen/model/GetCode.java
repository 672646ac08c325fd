/*
 * Holds the result of an SMS-code request: a numeric result code and its message, both read
 * through getters.
 */
package passenger.dadiba.xiamen.model;

/**
 * 发送短信验证码结果
 */
public class GetCode {

    public int result;
    public String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }
}

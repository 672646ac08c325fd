/*
 * Public WeChat payment and app identifier strings; AppRegister reads APP_ID to register the app.
 */
package passenger.dadiba.xiamen.wxapi;

public class Constants {
    //微信

    /** 微信支付商户号 */
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";

    /** 微信支付密钥 */
    public static final String API_KEY = "YOUR_WECHAT_PAY_API_KEY";

    /** 微信开放平台应用ID */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}

/*
 * Flat public-field holder mixing merchant settings, service URLs, keys, per-order values and a
 * reply result. Nothing is computed or checked here. Each String reads null until set.
 */
package passenger.dadiba.xiamen.model;

public class PayPluginModel
{
    public String yipay__merchantid;
    public String yipay__submerchantid;
    public String yipay__order__url;
    public String yipay__risk__control;
    public String yipay__refund__url;
    public String yipay__query__url;
    public String yipay__reverse__url;
    public String partnerId;
    public String appId;
    public String timesTamp;
    public String nonceStr;
    public String packageValue;
    public String yipay__data__key;
    public String yipay__transaction__key;
    public String sign;
    public String yipay__backmerchant__url;       //回调地址
    public String orderNo;  //下单单号
    public String payAmt;   //金额
    public String orderTime;
    public String prePayId;
    public String aliResContent;
    public String seqNo;
    /**
     * The only numeric field; it reads 0 when a reply omits it.
     */
    public int    result;
    public String message;
    public String paySeq;
}

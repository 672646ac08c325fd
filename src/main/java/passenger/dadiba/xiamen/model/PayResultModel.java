/*
 * Serializable payment result; payAmt and tipAmt are ints that read 0 if absent.
 */
package passenger.dadiba.xiamen.model;

import java.io.Serializable;

/**
 * 支付结果返回
 */

public class PayResultModel implements Serializable
{
    public int       result;
    public int       payAmt;
    public int       tipAmt;
    public String    payNo;
    public String    message;
    public String    payDesc;
}

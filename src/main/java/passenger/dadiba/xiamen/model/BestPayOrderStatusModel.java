/*
 * Holds an order-status reply: success and error strings, plus a nested Result with the
 * transaction fields; result stays null until assigned, so check it before reading its members.
 */
package passenger.dadiba.xiamen.model;

public class BestPayOrderStatusModel
{
    public String     success;
    public String     errorCode;
    public String     errorMsg;
    public Result result;
    public static class Result {
        public String transStatus;
        public String ourTranNo;
        public String customerID;
        public String orderDate;
        public String refundFlag;
        public String transAmt;
        public String sign;
        public String merchantId;
        public String coupon;
        public String orderNo;
        public String orderReqNo;
    }

}

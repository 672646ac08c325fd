/*
 * Holds the account summary as the raw parsed strings. Amounts given in fen must be divided by 100
 * to get yuan, so "1250" is 12.50 yuan.
 */
package passenger.dadiba.xiamen.model;

/**
 * 我的账户信息
 */
public class AccountInfoModel {

    public String integralBanance;  // 积分余额
    public String ticketCount;      // 优惠券数量
    public String balance;          // 余额（分）
    public String remainInvoiceAmt; // 可开票金额（分）
    public String integralNo;       // 积分账号

    public String getIntegralBanance() {
        return integralBanance;
    }

    public String getTicketCount() {
        return ticketCount;
    }

    public String getBalance() {
        return balance;
    }

    public String getRemainInvoiceAmt() {
        return remainInvoiceAmt;
    }

    public String getIntegralNo() {
        return integralNo;
    }
}

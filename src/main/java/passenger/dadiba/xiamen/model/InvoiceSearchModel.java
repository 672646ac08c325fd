/*
 * Holds one invoice record: its title, its amount in fen and its application time, all kept as
 * strings.
 */
package passenger.dadiba.xiamen.model;

/**
 * 开票记录（adInvoiceInfoObj）
 */
public class InvoiceSearchModel {

    public String invoiceTitle; // 发票抬头
    public String invoiceAmt;   // 开票金额（分）
    public String applyTime;    // 申请时间
}

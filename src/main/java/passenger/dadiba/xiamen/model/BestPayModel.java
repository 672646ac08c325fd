/*
 * Holds the request parameters for a payment order as uppercase-named String properties, each
 * reached through a plain getter and setter with no checks or conversion. Required values such as
 * the merchant ID, amounts and signature start as null and must be set by the caller. Several
 * optional ones start as the empty string, and SIGNTYPE starts as "MD5". Nothing in the class
 * builds the signature, orders the fields or serializes them. Those steps, and the formats of the
 * values, are left to the code that fills and reads the object.
 */
package passenger.dadiba.xiamen.model;

/**
 * 翼支付请求参数对应类
 *
 */
public class BestPayModel
{
    private String SERVICE;			//接口类型	string	Y	PAY001
    private String MERCHANTID;		//商户代码	string	Y	891110000000001
    /**
     * Optional fields initialised to "" read as empty rather than null when never set; passing
     * null to their setter replaces that default with null.
     */
    private String SUBMERCHANTID = "";		//子商户代码	string	N	Web平台生成，选填
    private String BACKMERCHANTURL;	//后台通知URL	string	Y	通知URL地址
    /**
     * The only default with content; the class stores SIGN separately and does not link its value
     * to this type.
     */
    private String SIGNTYPE = "MD5";		//签名方式	string	Y	MD5
    /**
     * Never computed here; getSIGN returns null until setSIGN is called.
     */
    private String SIGN;			//签名数据	string	Y	多字节加密数据
    private String ORDERSEQ;		//商户订单号	string	Y	订单号
    private String ORDERREQTRANSEQ;	//商户请求流水号	string	Y	订单号+随机8位流水号
    private String ORDERTIME = "";		//订单提交时间	string	N	yyyyMMddHHmmss 订单提交时间
    private String ORDERVALIDITYTIME = "";	//订单有效期	string	N	订单的有效期时间
    /**
     * Amounts are plain Strings with no parsing, so nothing here checks that they are numeric or
     * that ORDERAMOUNT agrees with PRODUCTAMOUNT and ATTACHAMOUNT.
     */
    private String ORDERAMOUNT;		//订单总金额	string	Y	订单总金额
    private String PRODUCTID;		//商品编码	string	N	商品编号
    private String PRODUCTDESC;		//商品说明	string	Y	商品说明
    private String ATTACH = "";			//备注字段	string	N	备注字段
    private String CURTYPE;		//币种	string	Y	0= 人民币
    private String MERCHANTPWD;		//商户密码	string	Y	Web平台上进行产品配置获得
    private String PRODUCTAMOUNT;	//单品金额	string	Y	单品金额
    private String ATTACHAMOUNT;		//附加金额	string	Y	附加金额
    /**
     * No DIVFUNDFLAG field exists in this class, so that condition is not checked; DIVDETAILS
     * stays "" unless set.
     */
    private String DIVDETAILS = "";		//DIVFUNDFLAG = 1 时必填	分账数据信息	string	N	分账信息
    private String ACCOUNTID = "";		//付款用户号	string	N	付款用户号
    private String CUSTOMERID;		//借记卡号	string	Y	已支持自动填充
    private String USERIP = "";			//付款用户IP	string	N	付款用户IP
    private String BUSITYPE;		//业务类型	string	Y	固定值101001
    /**
     * The name SWTICHACC is used as it stands in the field, getter and setter, so any code or key
     * that refers to it must match that spelling.
     */
    private String SWTICHACC;		//银行账户	string	Y	借记卡卡号
    private String SUBJECT = "";			//商品名称	string	N	商品名称

    public String getSERVICE()
    {
        return SERVICE;
    }

    /**
     * Every setter stores the given value unchanged, including null or empty, and overwrites any
     * earlier value or default.
     */
    public void setSERVICE(String SERVICE)
    {
        this.SERVICE = SERVICE;
    }

    public String getMERCHANTID()
    {
        return MERCHANTID;
    }

    public void setMERCHANTID(String MERCHANTID)
    {
        this.MERCHANTID = MERCHANTID;
    }

    public String getMERCHANTPWD()
    {
        return MERCHANTPWD;
    }

    public void setMERCHANTPWD(String MERCHANTPWD)
    {
        this.MERCHANTPWD = MERCHANTPWD;
    }

    public String getSUBMERCHANTID()
    {
        return SUBMERCHANTID;
    }

    public void setSUBMERCHANTID(String SUBMERCHANTID)
    {
        this.SUBMERCHANTID = SUBMERCHANTID;
    }

    public String getBACKMERCHANTURL()
    {
        return BACKMERCHANTURL;
    }

    public void setBACKMERCHANTURL(String BACKMERCHANTURL)
    {
        this.BACKMERCHANTURL = BACKMERCHANTURL;
    }

    public String getSIGNTYPE()
    {
        return SIGNTYPE;
    }

    public void setSIGNTYPE(String SIGNTYPE)
    {
        this.SIGNTYPE = SIGNTYPE;
    }

    public String getSIGN()
    {
        return SIGN;
    }

    public void setSIGN(String SIGN)
    {
        this.SIGN = SIGN;
    }

    public String getORDERSEQ()
    {
        return ORDERSEQ;
    }

    public void setORDERSEQ(String ORDERSEQ)
    {
        this.ORDERSEQ = ORDERSEQ;
    }

    public String getORDERREQTRANSEQ()
    {
        return ORDERREQTRANSEQ;
    }

    public void setORDERREQTRANSEQ(String ORDERREQTRANSEQ)
    {
        this.ORDERREQTRANSEQ = ORDERREQTRANSEQ;
    }

    public String getORDERTIME()
    {
        return ORDERTIME;
    }

    /**
     * Stored as given; the yyyyMMddHHmmss layout in the field comment is not enforced.
     */
    public void setORDERTIME(String ORDERTIME)
    {
        this.ORDERTIME = ORDERTIME;
    }

    public String getORDERAMOUNT()
    {
        return ORDERAMOUNT;
    }

    public void setORDERAMOUNT(String ORDERAMOUNT)
    {
        this.ORDERAMOUNT = ORDERAMOUNT;
    }

    public String getORDERVALIDITYTIME()
    {
        return ORDERVALIDITYTIME;
    }

    public void setORDERVALIDITYTIME(String ORDERVALIDITYTIME)
    {
        this.ORDERVALIDITYTIME = ORDERVALIDITYTIME;
    }

    public String getPRODUCTID()
    {
        return PRODUCTID;
    }

    public void setPRODUCTID(String PRODUCTID)
    {
        this.PRODUCTID = PRODUCTID;
    }

    public String getPRODUCTDESC()
    {
        return PRODUCTDESC;
    }

    public void setPRODUCTDESC(String PRODUCTDESC)
    {
        this.PRODUCTDESC = PRODUCTDESC;
    }

    public String getCURTYPE()
    {
        return CURTYPE;
    }

    public void setCURTYPE(String CURTYPE)
    {
        this.CURTYPE = CURTYPE;
    }

    public String getPRODUCTAMOUNT()
    {
        return PRODUCTAMOUNT;
    }

    public void setPRODUCTAMOUNT(String PRODUCTAMOUNT)
    {
        this.PRODUCTAMOUNT = PRODUCTAMOUNT;
    }

    public String getATTACHAMOUNT()
    {
        return ATTACHAMOUNT;
    }

    public void setATTACHAMOUNT(String ATTACHAMOUNT)
    {
        this.ATTACHAMOUNT = ATTACHAMOUNT;
    }

    public String getATTACH()
    {
        return ATTACH;
    }

    public void setATTACH(String ATTACH)
    {
        this.ATTACH = ATTACH;
    }

    public String getDIVDETAILS()
    {
        return DIVDETAILS;
    }

    public void setDIVDETAILS(String DIVDETAILS)
    {
        this.DIVDETAILS = DIVDETAILS;
    }

    public String getACCOUNTID()
    {
        return ACCOUNTID;
    }

    public void setACCOUNTID(String ACCOUNTID)
    {
        this.ACCOUNTID = ACCOUNTID;
    }

    public String getCUSTOMERID()
    {
        return CUSTOMERID;
    }

    public void setCUSTOMERID(String CUSTOMERID)
    {
        this.CUSTOMERID = CUSTOMERID;
    }

    public String getUSERIP()
    {
        return USERIP;
    }

    public void setUSERIP(String USERIP)
    {
        this.USERIP = USERIP;
    }

    public String getBUSITYPE()
    {
        return BUSITYPE;
    }

    public void setBUSITYPE(String BUSITYPE)
    {
        this.BUSITYPE = BUSITYPE;
    }

    public String getSWTICHACC()
    {
        return SWTICHACC;
    }

    public void setSWTICHACC(String SWTICHACC)
    {
        this.SWTICHACC = SWTICHACC;
    }

    public String getSUBJECT()
    {
        return SUBJECT;
    }

    public void setSUBJECT(String SUBJECT)
    {
        this.SUBJECT = SUBJECT;
    }

}

package passenger.dadiba.xiamen.model;

public class ShareCouponInfo {

    /**
     * Fields are public and also have unchecked get/set pairs. All are Strings, since
     * PullParse.getBeanByParseXml fills String fields only; each reads null until set.
     */
    public String phone;
    public String handleStatus;
    public String successTime;
    public String handleMsg;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(String handleStatus) {
        this.handleStatus = handleStatus;
    }

    public String getSuccessTime() {
        return successTime;
    }

    public void setSuccessTime(String successTime) {
        this.successTime = successTime;
    }

    public String getHandleMsg() {
        return handleMsg;
    }

    public void setHandleMsg(String handleMsg) {
        this.handleMsg = handleMsg;
    }
}

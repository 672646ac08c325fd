package passenger.dadiba.xiamen.model;

public class ShareCouponInfo {

    /**
     * Fields are public and also have unchecked get/set pairs. handleStatus reads 0 until set; the
     * strings read null.
     */
    public String phone;
    public int handleStatus;
    public String successTime;
    public String handleMsg;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getHandleStatus() {
        return handleStatus;
    }

    public void setHandleStatus(int handleStatus) {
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

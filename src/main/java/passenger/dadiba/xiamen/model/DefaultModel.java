/*
 * Shared response holder for many calls. Callers such as the itinerary and fee screens treat
 * result == 0 as success and otherwise show message. The remaining fields carry order status,
 * payment status, the driver's arrival data and vehicle position, speed, direction and previous
 * position.
 */
package passenger.dadiba.xiamen.model;

/**
 * 通用返回结果
 * getXmlObject fills the public fields by tag name; PullParse.getstatus uses the setters.
 */
public class DefaultModel {

    public int result;                  // 返回结果
    public String message;              // 返回结果说明
    public int status;
    public String remark;
    /**
     * Unlike the other strings, this field starts non-null, so it reads as empty when no tag sets
     * it.
     */
    public String driver_arrivetime = "";
    /**
     * Fields are matched by tag name, so these spellings (driver_arrivelng next to
     * dirver_arrivelat and dirver_arriveaddr) must match the tags exactly. A renamed field stays
     * at its default.
     */
    public String driver_arrivelng;
    public String dirver_arrivelat;
    public String dirver_arriveaddr;
    public int driver_missthreshold;
    public int newstatus;
    public int paystatus;
    public String bookTimeSpan;
    public String gpstime;
    public String speed;
    /**
     * Stored as double, but the setters take the tag text and parse it.
     */
    public double lat;
    public double lon;
    public int direction;
    public String distance;
    public String time;
    public double lastlat;
    public double lastlon;

    public void setResult(int result) { this.result = result; }

    public void setMessage(String message) { this.message = message; }

    public void setStatus(int status) { this.status = status; }

    public void setRemark(String remark) { this.remark = remark; }

    public String getRemark() { return remark; }

    public void setDriver_arrivetime(String driver_arrivetime) { this.driver_arrivetime = driver_arrivetime; }

    public void setDriver_arrivelng(String driver_arrivelng) { this.driver_arrivelng = driver_arrivelng; }

    public void setDirver_arrivelat(String dirver_arrivelat) { this.dirver_arrivelat = dirver_arrivelat; }

    public void setDirver_arriveaddr(String dirver_arriveaddr) { this.dirver_arriveaddr = dirver_arriveaddr; }

    public void setDriver_missthreshold(int driver_missthreshold) { this.driver_missthreshold = driver_missthreshold; }

    public int getNewstatus() { return newstatus; }

    public void setNewstatus(int newstatus) { this.newstatus = newstatus; }

    public int getPaystatus() { return paystatus; }

    public void setPaystatus(int paystatus) { this.paystatus = paystatus; }

    public String getBookTimeSpan() { return bookTimeSpan; }

    public void setBookTimeSpan(String bookTimeSpan) { this.bookTimeSpan = bookTimeSpan; }

    public void setGpstime(String gpstime) { this.gpstime = gpstime; }

    public void setSpeed(String speed) { this.speed = speed; }

    /**
     * Double.parseDouble throws NumberFormatException on empty or non-numeric text and
     * NullPointerException on null, so a blank coordinate tag fails here rather than leaving 0.0.
     */
    public void setLat(String lat) { this.lat = Double.parseDouble(lat); }

    public void setLon(String lon) { this.lon = Double.parseDouble(lon); }

    public void setDirection(int direction) { this.direction = direction; }

    public String getDistance() { return distance; }

    public void setDistance(String distance) { this.distance = distance; }

    public String getTime() { return time; }

    public void setTime(String time) { this.time = time; }

    /**
     * Uses the same parsing as setLat, for the previous position; setLastlon below behaves the
     * same way.
     */
    public void setLastlat(String lastlat) { this.lastlat = Double.parseDouble(lastlat); }

    public void setLastlon(String lastlon) { this.lastlon = Double.parseDouble(lastlon); }
}

/*
 * Describes one unfinished order: pickup and destination, ride options, driver and car details,
 * arrival point and several status codes. Values are public fields filled directly, with no
 * accessors or checks, and toString prints most of them for logging.
 */
package passenger.dadiba.xiamen.model;

/**
 * 未完成订单
 *
 */

public class UnfinishedOrderModel {
    public int result;																			 
    public String message;														
    public String orderId;
    public String startTime;  																		
    public String phone;
    public String name;
    /**
     * Coordinates are primitive doubles, so an unfilled point reads 0.0, 0.0 rather than null.
     */
    public double lat;							 										
    public double lon;
    public String address;
    public double toLat;
    public double toLon;
    public String toAddress;		
    /**
     * The only field with a non-zero default; it stays 1 unless the data overwrites it, while the
     * other ints start at 0.
     */
    public int taxiCallType = 1;						
    public int taxiType;															
    public int carKindId;
    public int tip;	
    public int isCarSharing;				 										
    public int carSharingNums;		
    public int status;					 																
    public String driverId;
    public String driver_name; 														
    public String driver_phone;
    public String driver_jobno;
    public String carnum; 					
    public String company;
    public int payenable;															
    public int orderType;
    public String driver_arrivetime;
    public double driver_arrivelng;
    /**
     * The field names dirver_arrivelat and dirver_arriveaddr are used as they stand; any code that
     * sets them by name must match this spelling.
     */
    public double dirver_arrivelat;
    public String dirver_arriveaddr;
    public int driver_missthreshold;
    public int passenger_missthreshold;
    public int lineCode;
    public String simnum;
    public int newstatus;
    public int paystatus;

    /**
     * Omits company and simnum from the output. Strings are quoted and numbers are printed bare,
     * so an unset lat shows as 0.0 and an unset name as 'null'.
     */
    @Override
    public String toString() {
        return "UnfinishedOrderModel{" +
                "result=" + result +
                ", message='" + message + '\'' +
                ", orderId='" + orderId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", address='" + address + '\'' +
                ", toLat=" + toLat +
                ", toLon=" + toLon +
                ", toAddress='" + toAddress + '\'' +
                ", taxiCallType=" + taxiCallType +
                ", taxiType=" + taxiType +
                ", carKindId=" + carKindId +
                ", tip=" + tip +
                ", isCarSharing=" + isCarSharing +
                ", carSharingNums=" + carSharingNums +
                ", status=" + status +
                ", driverId='" + driverId + '\'' +
                ", driver_name='" + driver_name + '\'' +
                ", driver_phone='" + driver_phone + '\'' +
                ", driver_jobno='" + driver_jobno + '\'' +
                ", carnum='" + carnum + '\'' +
                ", payenable=" + payenable +
                ", orderType=" + orderType +
                ", driver_arrivetime='" + driver_arrivetime + '\'' +
                ", driver_arrivelng=" + driver_arrivelng +
                ", dirver_arrivelat=" + dirver_arrivelat +
                ", dirver_arriveaddr='" + dirver_arriveaddr + '\'' +
                ", driver_missthreshold=" + driver_missthreshold +
                ", passenger_missthreshold=" + passenger_missthreshold +
                ", lineCode=" + lineCode +
                ", newstatus=" + newstatus +
                ", paystatus=" + paystatus +
                '}';
    }
}

/*
 * Serializable vehicle record; it nests GPSDataModel and CompanyModel, which are Serializable too,
 * and both stay null until assigned.
 */
package passenger.dadiba.xiamen.model;

import java.io.Serializable;

/**
 * 车辆信息
 * 
 */
public class VehicleModel implements Serializable
{

	public String id;
	public int payenable;
	public String carnum; 
	public String simnum; 
	public String color; 
	public String taxitype; 
	public String driverid; 
	public String driver_name; 
	public String driver_jobno; 
	public String driver_phone;
	public GPSDataModel last_gps;
	public CompanyModel company;

}

/*
 * Serializable GPS point; lon and lat read 0.0 until set, and speed stays a String.
 */
package passenger.dadiba.xiamen.model;

import java.io.Serializable;

/**
 * GPS数据
 *
 */
public class GPSDataModel implements Serializable
{

	public double lon;
	
	public double lat;
	
	public int direction;
	
	public String address;
	
	public String gpstime;
	
	public String speed;

}

/*
 * Holds a trip's start and end addresses and coordinates. The two address strings have setters
 * only and are read back solely through toString, which prints all six fields. Unset coordinates
 * stay at 0.0, which cannot be told apart from a real zero.
 */
package passenger.dadiba.xiamen.model.event;

/**
 * 叫车成功后的起终点
 */
public class AddressPointModel {

    private String startAddress;
    private double startLatitude;
    private double startLongitude;
    private String endAddress;
    private double endLatitude;
    private double endLongitude;

    public void setStartAddress(String startAddress) { this.startAddress = startAddress; }

    public double getStartLatitude() { return startLatitude; }

    public void setStartLatitude(double startLatitude) { this.startLatitude = startLatitude; }

    public double getStartLongitude() { return startLongitude; }

    public void setStartLongitude(double startLongitude) { this.startLongitude = startLongitude; }

    public void setEndAddress(String endAddress) { this.endAddress = endAddress; }

    public double getEndLatitude() { return endLatitude; }

    public void setEndLatitude(double endLatitude) { this.endLatitude = endLatitude; }

    public double getEndLongitude() { return endLongitude; }

    public void setEndLongitude(double endLongitude) { this.endLongitude = endLongitude; }

    @Override
    public String toString() {
        return "AddressPointModel [startAddress=" + startAddress + ", startLatitude=" + startLatitude
                + ", startLongitude=" + startLongitude + ", endAddress=" + endAddress
                + ", endLatitude=" + endLatitude + ", endLongitude=" + endLongitude + "]";
    }
}

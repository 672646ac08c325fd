/*
 * Result code, idle-car count, status, message and id from a call reply.
 */
package passenger.dadiba.xiamen.model;

/**
 *
 * 叫车信息
 */
public class CallTaxiModel
{

    public int    result;
    public int    idle_cars;
    public int    status;
    public String message;
    public String id;
}

/*
 * One pay channel entry: id, terminal type and name, all as Strings.
 */
package passenger.dadiba.xiamen.model;

public class PayChannelModel
{
    public String channelId;
    public String termType;
    public String channelName;
}

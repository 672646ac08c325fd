/*
 * Result and message of a pay-channel reply, both held as Strings.
 */
package passenger.dadiba.xiamen.model;

public class PayChannelInfoModel
{
    public String result;
    public String message;
}

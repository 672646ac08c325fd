/*
 * Update-check reply; every field is a String except mustupdate, an int that reads 0 when absent.
 */
package passenger.dadiba.xiamen.model;

public class UpdateModel
{
    public String updatecontent;        //	更新内容
    public String result;               //	返回结果
    public String version;              //	版本号
    public String appurl;               //	升级url
    public int    mustupdate;           //	是否强制更新(0不强制，1强制更)
    public String updatetime;           //	升级时间
    public String message;              //	返回信息

}

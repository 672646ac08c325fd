/*
 * Serializable coupon record with mostly String fields; couponCount and amt are primitives, so
 * they read 0 when the data lacks them.
 */
package passenger.dadiba.xiamen.model;

import java.io.Serializable;

public class CouponInfoModel implements Serializable
{
    public String id;
    public String couponName; //	优惠券名字
    public String couponPercent;    //	优惠券折扣率
    public String orderType;// 1：打车业务券；2：客票；
    public String couponCode;   //	编号
    public String expireTime;   //过期时间
    public int couponCount;  //剩余数量
    public String couponType; //类型
    public String couponStatus;
    /**
     * Numeric amount, unlike couponPercent which stays a String and is never parsed here.
     */
    public double amt;
    public String imgPath;

}

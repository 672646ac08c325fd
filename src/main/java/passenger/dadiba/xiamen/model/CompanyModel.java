/*
 * Serializable taxi company record, so it can travel inside VehicleModel; every field is a String
 * and reads null until set.
 */
package passenger.dadiba.xiamen.model;

import java.io.Serializable;

/**
 * 出租车公司
 * 
 */
public class CompanyModel implements Serializable {

	public String id;
	public String name;//公司名称
	public String fullname;//公司全称
	public String servicetel;//客服电话
    public String type;//公司类型，0代表公交，1代表出租车
}

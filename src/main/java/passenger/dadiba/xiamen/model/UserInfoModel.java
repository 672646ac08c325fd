package passenger.dadiba.xiamen.model;

/**
 * 用户信息
 */
public class UserInfoModel {


	/**
	 * sex, status and certifyFlag read 0 when unset. Per the notes below, 0 is also a real code
	 * for each: unknown, normal and not verified.
	 */
	public int result;											//	返回结果											
	public String message;										//	返回内容 返回结果说明
	public String nickname; 									// 昵称
	public String signature; 									// 个人签名
	public String headImgPath; 									// 头像路径
	public int sex; 											// 性别		0-未知
																//			1-女 
																//			2-男	
	public int status; 											// 账户状态 0-正常
																// 			1-注销
																// 			2-冻结
	public int certifyFlag; 									// 身份认证标志		0-未认证
																//		  	1-已认证
	public String id; 											// 用户id
	public String phone; 										// 手机号
	public String realName; 									// 真实姓名
	public String identityCardId; 								// 身份证号码
	public String memberLev; 									// 会员级别
	public String termType; 									// 终端类型代码
	public String regTime; 										// 注册时间 
	public String lastLoginTime; 								// 最后登陆时间
	public String lastModifyTime; 								// 信息最后修改
	public String regType;
    /**
     * age is a string, unlike the int codes above.
     */
    public String age;
    public String occupation; 		//职业
    public String industry; 		//行业
    public String company; 		//公司

}

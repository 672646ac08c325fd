/*
 * Holds app-wide settings: the service phone number, storage folders under external storage, an
 * upload size limit of 1024 * 1024 bytes, the current server chosen through setI, and the relative
 * paths of the server's XML and HTML endpoints. The server fields are plain mutable statics shared
 * by the whole process, and they stay 0 or null until setI runs. HOST ends with "/" and the paths
 * have no leading slash, so HOST followed by a path forms a full address, as the update check in
 * AboutUsActivity logs it.
 */
package passenger.dadiba.xiamen.api;

import android.os.Environment;

import java.io.File;

public class Constant {
    public static final String SERVICE_PHONE = "95128";

    /**
     * 目录常量
     */
    // 应用目录
    public static final String PROJECTPATH = Environment.getExternalStorageDirectory().toString()
            + File.separator + "taxi" + File.separator;
    // 应用文件目录 文件下载
    public static final String PROJECTDOWNLOADPATH = PROJECTPATH + "taxi" + File.separator;
    // 应用文件目录,图片缓存
    public static final String PROJECTIMAGEPATH = PROJECTPATH + "Image" + File.separator;
    //上传图片的大小限制
    public static final Long UPLOADIMAGESIZELIMIT = 1024 * 1024L;
    //应用logo缓存路径
    public static final String ACACHELOGO = PROJECTPATH + "logo" + File.separator;
    /**
     * 城市信息
     */

    public static int PORT;

    /**
     * IP, PORT, HOST and KEY are not final. setI rewrites them, so any code reading them sees
     * whichever server was chosen last.
     */
    public static String IP;

    public static String HOST;

    public static String KEY;

    // 按编号选择服务器地址
    public static void setI(int i) {
        switch (i) {
            case 0:
                PORT = 8003;
                IP = "203.0.113.24";
                KEY = "YOUR_USER:YOUR_API_KEY";
                break;
            // Cases 0 and 1 share one IP and differ only in port, 8003 against 8976. Cases 2 and 4
            // use the same port, 5990, on different IPs.
            case 1:
                PORT = 8976;
                IP = "203.0.113.24";
                KEY = "YOUR_USER:YOUR_API_KEY";
                break;
            case 2:
                PORT = 5990;
                IP = "203.0.113.26";
                KEY = "YOUR_USER:YOUR_API_KEY";
                break;

            case 3:
                PORT = 5992;
                IP = "203.0.113.22";
                KEY = "YOUR_USER:YOUR_API_KEY";
                break;

            case 4:
                PORT = 5990;
                IP = "203.0.113.6";
                KEY = "YOUR_USER:YOUR_API_KEY";
                break;
        }
        HOST = "https://" + IP + ":" + PORT + "/";
    }

    //=====================================一般公用服务
    public static String config = "taxi/passenger/getappcommonconfig.xml";// 获取APP参数

    /**
     * From here on every value is a path relative to HOST. The .xml ones are passed together with
     * a parameter map to Api.getTipInfo, as the invoice search and the update check do.
     */
    public static String sendmsg = "taxi/passenger/sendmsg.xml";//发送短信验证码

    public static String realtime_order = "taxi/realtime/order.xml";//实时约车预约单

    public static String new_order = "taxi/intercity/order.xml";//预约单

    public static String schedule_order = "taxi/schedule/order.xml";//接机送机预约单

    public static String realtime_search = "taxi/realtime/search.xml";//查询约车单状态

    public static String schedule_search = "taxi/schedule/search.xml";//查询接送机约车单状态

    public static String realtime_cancel = "taxi/realtime/cancel.xml";//订单取消

    public static String orderfee = "taxi/passenger/orderfee.xml";//查询订单应付款

    public static String paxcomplaint = "taxi/passenger/paxcomplaint.xml";//乘客投诉

    public static String schedule_cancel = "taxi/schedule/cancel.xml";//取消接送机预约

    public static String ordermisscheck = "taxi/passenger/ordermisscheck.xml";//放弃应答

    public static String driverstatus = "taxi/passenger/driverstatus.xml";//乘客查看司机当前状态

    public static String getusercoupon = "taxi/passenger/getusercoupon.xml";//可用优惠券列表

    public static String getuserordercoupon = "taxi/passenger/getuserordercoupon.xml";//可用优惠券列表

    public static String orderstatus = "taxi/passenger/orderstatus.xml";//查询订单状态

    public static String orderexecute = "taxi/passenger/orderexecute.xml";//查询订单执行中状态

    public static String confirm = "taxi/passenger/confirm.xml";//确认待垫付订单

    public static String payconfirm = "taxi/passenger/payconfirm.xml";//确认待垫付订单

    public static String payorder = "taxi/passenger/payorder.xml";//支付

    public static String paxregist = "taxi/passenger/paxregist.xml";//用户注册

    public static String unfinishedorder = "taxi/passenger/unfinishedorder.xml";//未完成订单

    public static String paxcoupon = "taxi/passenger/paxcoupon.xml";//查看代金券信息

    public static String paxusercoupon = "taxi/passenger/paxusercoupon.xml";//查看乘客下代金券列表

    public static String search = "taxi/records/search.xml";//实时/定时叫车记录查询

    public static String paxsearch = "taxi/passenger/paxsearch.xml";//用户登录

    public static String paxmodify = "taxi/passenger/paxmodify.xml";//用户信息修改

    public static String query_emptycar = "taxi/response/query_emptycar.xml";//查询可用出租车

    public static String getcommonaddress = "taxi/passenger/getcommonaddress.xml";//查询用户常用地址

    public static String setcommonaddress = "taxi/passenger/setcommonaddress.xml";//设置用户常用地址

    public static String checkUpdate = "taxi/passenger/appversioninformation.xml";// 检查更新

    public static String getEndAddrHist = "taxi/records/EndAddrHist.xml";// 获取终点地址历史记录

    public static String gethotAddrHist = "taxi/common/Gethotspot.xml";//获取集结点

    public static String submitEvaluate = "taxi/passenger/paxevaluation.xml";// 乘客对订单评价

    public static String driverinfo = "taxi/passenger/driverinfo.xml";//查询司机信息


    /**
     * Unlike the other passenger calls, the order track path sits under taxi/publicapi instead of
     * taxi/passenger.
     */
    public static String trackinfo = "taxi/publicapi/getordertrack.xml";//获取订单行程

    public static String orderdetail = "taxi/passenger/orderdetail.xml";//获取立即订单的详情

    public static String ordercancel = "taxi/passenger/ordercancel.xml";//订单取消(立即与预约)

    public static String driverevaluation = "taxi/passenger/driverevaluation.xml";//对司机做评价

    public static String accountinfo = "taxi/passenger/accountinfo.xml";//获取用户信息

    public static String integraldetail = "taxi/passenger/integraldetail.xml";//获取积分明细

    public static String advertisementinfo = "taxi/passenger/advertisementinfo.xml";//获取启动页广告条接口



    //=================================发票===================================
    public static String invoiceapply = "taxi/passenger/invoiceapply.xml";//申请发票

    public static String invoicesearch = "taxi/passenger/invoicesearch.xml";//查询发票列表


    public static String picupload = "taxi/passenger/picupload.xml";//上传头像

    public static String tiprange = "taxi/passenger/tiprange.xml";//获取奖励建议


    /**
     * The rule/ entries are HTML pages rather than XML calls.
     */
    public static String cost = "rule/cost.html";//获取计费标准页面

    public static String lose = "rule/lose.html";//获取失物招领页面

    public static String score = "rule/score.html";//获取积分规则页面

    /**
     * Each page below comes in a pair: the plain name points at the zh-Hans file, and the name
     * ending in T points at the zh-Hant file for the same page.
     */
    public static String guide1 = "rule/Macao/help-zh-Hans-CN.html";//操作指南

    public static String guide1T = "rule/Macao/help-zh-Hant-CN.html";//操作指南

    public static String cost1 = "rule/Macao/cost-zh-Hans-CN.html";//计费标准

    public static String cost1T = "rule/Macao/cost-zh-Hant-CN.html";//计费标准

    public static String lose1 = "rule/Macao/lose-zh-Hans-CN.html";//失物招领

    public static String lose1T = "rule/Macao/lose-zh-Hant-CN.html";//失物招领

    public static String xieyi1 = "rule/Macao/law-zh-Hans-CN.html";//法律条款

    public static String xieyi1T = "rule/Macao/law-zh-Hant-CN.html";//法律条款

    public static String About1 = "rule/Macao/about-zh-Hans-CN.html";//关于我们

    public static String About1T = "rule/Macao/about-zh-Hant-CN.html";//关于我们


    public static String price = "taxi/passenger/feepreestimate.xml";//获取价格估算

    public static String paychannel = "taxi/passenger/paychannel.xml";//获取支付类型

    public static String bestPayStatus = "taxi/passenger/yipaystatus.xml";//获取翼支付支付状态

    public static String sharecoupon = "taxi/passenger/sharecoupon.xml";//获取分享代金券信息

    public static String blacklist = "taxi/passenger/checkblacklist.xml";//验证用户是否处于黑名单

}

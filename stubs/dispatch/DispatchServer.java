/*
 * 打车调度后台的替身（本地测试用）：代替乘客端所连的出租车调度服务器，那台服务器在这里拿不到。
 * 用 JDK 自带的 com.sun.net.httpserver 在 127.0.0.1 的空闲端口上应答 api/Constant.java 中代码实际调用的接口
 * （GET + 查询串，返回根为 <response> 的 XML），以及 rule/*.html 页面、广告图片和升级下载文件。
 * 所有状态都在内存里，每个应答都由请求和当前状态算出；司机一侧的动作（接单、行驶、到达、开始、结束、
 * 取消、付款到账）由测试或启动命令调用本类的公开方法完成。金额单位：分。
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class DispatchServer {

    // ===================== 设置（本替身自己的配置） =====================
    public String tipAmounts = "5|10|15";                 // 感谢费建议（元）
    public String[][] payChannels = {{"00000001", "微信支付"}, {"00000008", "翼支付"}};
    public String offeredVersion = "2.0.0";                // 提供升级的版本
    public int mustUpdate = 0;
    public String updateContent = "1.优化叫车体验\n2.修复已知问题";
    public boolean adsEnabled = true;
    public String recommend = "1";                         // 附近车辆接口的 isRecommend
    public boolean dispatchDown = false;                   // 调度维护中：附近车辆接口答 result 1
    public int startFareFen = 800;                         // 起步价
    public String apiKey = "YOUR_USER:YOUR_API_KEY";       // 与 App 共用的接口密钥（App 的 Constant.KEY），翼支付商户数据用它加密

    // 广告：adType -> {图片文件, 跳转页面}
    private static final String[][] ADS = {{"20", "ad/launch.png", "rule/about-zh-Hans-CN.html"},
            {"10", "ad/home.png", "rule/cost.html"}};
    // 热门集结点：名称, 详细地址, 纬度, 经度
    private static final String[][] HOTSPOTS = {
            {"厦门高崎国际机场", "湖里区高崎国际机场T3航站楼", "24.5440", "118.1277"},
            {"厦门站", "思明区厦禾路900号", "24.4680", "118.1160"},
            {"厦门北站", "集美区后溪镇岩内村", "24.6368", "118.0739"},
            {"中山路步行街", "思明区中山路", "24.4567", "118.0812"},
            {"厦门大学", "思明区思明南路422号", "24.4375", "118.0973"},
            {"轮渡码头", "思明区鹭江道", "24.4594", "118.0744"},
            {"厦门国际会展中心", "思明区会展路198号", "24.4706", "118.1953"},
            {"SM城市广场", "湖里区嘉禾路468号", "24.5007", "118.1297"},
            {"五缘湾湿地公园", "湖里区五缘湾", "24.5267", "118.1752"},
            {"集美学村", "集美区嘉庚路", "24.5788", "118.1010"}};
    // 司机与车辆：id, 姓名, 电话, 车牌, 公司, 初始星级, 已服务单数
    private static final String[][] DRIVERS = {
            {"1001", "陈建国", "13906001001", "闽D·T1234", "厦门出租汽车公司", "4.8", "1280"},
            {"1002", "林志强", "13906001002", "闽D·T2345", "厦门海峡出租车公司", "4.6", "860"},
            {"1003", "黄德明", "13906001003", "闽D·T3456", "厦门出租汽车公司", "4.9", "2105"},
            {"1004", "吴海波", "13906001004", "闽D·T4567", "厦门闽运出租车公司", "4.5", "540"}};
    private static final String[] INDIVIDUAL = {"1005", "郑志明", "13906001005", "闽D·T5678", "", "4.7", "310"};
    // 页面文件名 -> 标题
    private static final String[][] PAGES = {{"law", "用户协议"}, {"about", "关于我们"},
            {"cost", "计费标准"}, {"lose", "失物招领"}};

    // 订单状态（内部）
    static final int WAITING = 0, NOCAR = 1, BOOKED = 2, COMING = 3, ARRIVED = 4, ONTRIP = 5, UNPAID = 6,
            PAID = 7, CANCELLED = 8;

    static class User {
        String phone, userNo, token, nickname = "", age = "", signature = "", headImg = "";
        int sex, points, remainInvoice, balance, abortCount;
        String[] home = {"", "", ""}, work = {"", "", ""};
        List<String[]> pointLog = new ArrayList<>();
        List<Coupon> coupons = new ArrayList<>();
        List<String[]> invoices = new ArrayList<>();   // id, 抬头, 金额, 时间, 状态, 收件人, 电话, 地址
        List<String[]> invites = new ArrayList<>();    // 手机, 状态, 时间, 说明, 奖励
        String blackReason;
        long blackBegin, blackEnd;                     // blackEnd 0 = 永久
        byte[] avatar;
    }

    static class Coupon {
        String id, name;
        int type, value;                               // type 10 抵用金额(分)；20 折扣(85 = 8.5折)
        long expire;
        String usedBy;
    }

    static class Order {
        String no, address, addressDetail, toAddress, toAddressDetail, name, bookTime, remark = "";
        User user;
        int type, tip, state, fare, other, payStatus, direction, evalLvl, integral, paid, discount;
        boolean roadWait;
        double lat, lon, toLat, toLon, dLat, dLon;
        String[] driver;
        long created, arriveAt, startAt, endAt;
        List<double[]> track = new ArrayList<>();
        Coupon coupon;
        String evalLabels = "", evalDesc = "", complaint, canceller = "";
    }

    interface Api {
        String handle(Map<String, String> q);
    }

    private HttpServer server;
    private ServerSocket front;
    private ExecutorService relays;
    private String baseUrl;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<Integer>> driverEvals = new HashMap<>();
    private final Random random = new SecureRandom();
    private int seq;

    public DispatchServer() {
        apis.put("taxi/passenger/getappcommonconfig.xml", this::config);
        apis.put("taxi/passenger/advertisementinfo.xml", this::advertisement);
        apis.put("taxi/passenger/appversioninformation.xml", this::checkUpdate);
        apis.put("taxi/passenger/sendmsg.xml", this::sendmsg);
        apis.put("taxi/passenger/paxregist.xml", this::paxregist);
        apis.put("taxi/passenger/paxsearch.xml", this::paxsearch);
        apis.put("taxi/passenger/paxmodify.xml", this::paxmodify);
        apis.put("taxi/passenger/getcommonaddress.xml", this::getcommonaddress);
        apis.put("taxi/passenger/setcommonaddress.xml", this::setcommonaddress);
        apis.put("taxi/records/EndAddrHist.xml", this::endAddrHist);
        apis.put("taxi/common/Gethotspot.xml", this::hotspot);
        apis.put("taxi/response/query_emptycar.xml", this::emptycar);
        apis.put("taxi/passenger/tiprange.xml", this::tiprange);
        apis.put("taxi/passenger/checkblacklist.xml", this::blacklist);
        apis.put("taxi/intercity/order.xml", this::newOrder);
        apis.put("taxi/passenger/unfinishedorder.xml", this::unfinished);
        apis.put("taxi/realtime/search.xml", q -> search(q, 1));
        apis.put("taxi/schedule/search.xml", q -> search(q, 3));
        apis.put("taxi/realtime/cancel.xml", q -> cancel(q, 1));
        apis.put("taxi/schedule/cancel.xml", q -> cancel(q, 3));
        apis.put("taxi/passenger/ordermisscheck.xml", this::misscheck);
        apis.put("taxi/passenger/orderstatus.xml", this::orderstatus);
        apis.put("taxi/passenger/driverinfo.xml", this::driverinfo);
        apis.put("taxi/passenger/orderexecute.xml", this::orderexecute);
        apis.put("taxi/passenger/orderdetail.xml", this::orderdetail);
        apis.put("taxi/publicapi/getordertrack.xml", this::track);
        apis.put("taxi/records/search.xml", this::records);
        apis.put("taxi/passenger/orderfee.xml", this::orderfee);
        apis.put("taxi/passenger/paychannel.xml", this::paychannel);
        apis.put("taxi/passenger/getusercoupon.xml", q -> orderCoupons(q, false));
        apis.put("taxi/passenger/getuserordercoupon.xml", q -> orderCoupons(q, true));
        apis.put("taxi/passenger/payconfirm.xml", this::payconfirm);
        apis.put("taxi/passenger/payorder.xml", this::payorder);
        apis.put("taxi/passenger/paxcomplaint.xml", this::complaint);
        apis.put("taxi/passenger/paxevaluation.xml", this::evaluation);
        apis.put("taxi/passenger/sharecoupon.xml", this::sharecoupon);
        apis.put("taxi/passenger/accountinfo.xml", this::accountinfo);
        apis.put("taxi/passenger/integraldetail.xml", this::integraldetail);
        apis.put("taxi/passenger/paxusercoupon.xml", this::paxusercoupon);
        apis.put("taxi/passenger/invoiceapply.xml", this::invoiceapply);
        apis.put("taxi/passenger/invoicesearch.xml", this::invoicesearch);
    }

    // ===================== 启停 =====================

    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        front = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        relays = Executors.newCachedThreadPool();
        relays.execute(() -> {
            while (!front.isClosed()) {
                try {
                    Socket c = front.accept();
                    relays.execute(() -> relay(c));
                } catch (IOException e) {
                    // 停止时关闭了监听端口
                }
            }
        });
        baseUrl = "http://127.0.0.1:" + front.getLocalPort() + "/";
        return baseUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                front.close();
            } catch (IOException ignored) {
            }
            relays.shutdownNow();
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
            server = null;
        }
    }

    /**
     * 对外端口：App 把部分参数原样（含中文、空格）拼进地址，JDK 客户端照原字节发出，而 HttpServer 只收合法 URI。
     * 这里把请求行里的非法字节改写成 %XX，加上 Connection: close，转给内部的 HttpServer，再把应答原样送回。
     */
    private void relay(Socket c) {
        try (Socket client = c; Socket back = new Socket("127.0.0.1", server.getAddress().getPort())) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (int b, n = 0; n < 4 && (b = in.read()) >= 0; ) {
                head.write(b);
                n = (b == '\r' || b == '\n') ? n + 1 : 0;
            }
            String h = new String(head.toByteArray(), StandardCharsets.ISO_8859_1);
            int eol = h.indexOf("\r\n"), s1 = h.indexOf(' '), s2 = eol < 0 ? -1 : h.lastIndexOf(' ', eol);
            if (s1 < 0 || s2 <= s1) return;
            StringBuilder out = new StringBuilder(h.substring(0, s1 + 1));
            for (char ch : h.substring(s1 + 1, s2).toCharArray()) {
                out.append(ch <= ' ' || ch >= 0x7f ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
            }
            out.append(h, s2, eol).append("\r\nConnection: close").append(h.substring(eol).replaceAll("(?im)^connection:.*\r\n", ""));
            OutputStream bo = back.getOutputStream();
            bo.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            Matcher m = Pattern.compile("(?im)^content-length:\\s*(\\d+)").matcher(h);
            long len = m.find() ? Long.parseLong(m.group(1)) : 0;
            byte[] buf = new byte[8192];
            for (int n; len > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, len))) > 0; len -= n) bo.write(buf, 0, n);
            bo.flush();
            InputStream bi = back.getInputStream();
            OutputStream co = client.getOutputStream();
            for (int n; (n = bi.read(buf)) > 0; ) co.write(buf, 0, n);
            co.flush();
        } catch (IOException e) {
            // 客户端断开
        }
    }

    public static void main(String[] args) throws Exception {
        DispatchServer s = new DispatchServer();
        System.out.println(s.start());
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceFirst("^/+", "");
        int code = 200;
        String type = "text/xml; charset=UTF-8";
        byte[] body;
        try {
            synchronized (this) {
                if (path.startsWith("rule/")) {
                    String page = page(path);
                    code = page == null ? 404 : 200;
                    type = "text/html; charset=UTF-8";
                    body = (page == null ? html("页面不存在") : page).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("ad/") && adImage(path) >= 0) {
                    type = "image/png";
                    body = png(16 * 4, 16 * 3, adImage(path) == 0 ? 0xF5A623 : 0x4A90E2);
                } else if (path.startsWith("avatar/") && avatarOf(path) != null) {
                    type = "image/png";
                    body = avatarOf(path);
                } else if (path.startsWith("download/") && path.endsWith(".apk")) {
                    type = "application/vnd.android.package-archive";
                    body = apkBytes(path);
                } else if (path.equals("taxi/passenger/picupload.xml")) {
                    body = picupload(readAll(ex.getRequestBody())).getBytes(StandardCharsets.UTF_8);
                } else {
                    Api api = apis.get(path);
                    if (api == null) {
                        code = 404;
                    }
                    String xml = api == null ? fail(1, "接口不存在") : api.handle(query(ex.getRequestURI().getRawQuery()));
                    body = xml.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = fail(1, "服务器内部错误").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    /** 拆开查询串；调用方已编码的值（以及对外端口改写成 %XX 的原样字节）解码，其余保持原样（如 "00+01+02"）。 */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return q;
    }

    static String dec(String v) {
        for (int n = 0; n < 2 && v.matches("(?s).*%[0-9A-Fa-f]{2}.*"); n++) {
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception e) {
                break;
            }
        }
        return v;
    }

    // ===================== 测试 / 启动命令的控制调用 =====================

    /** 本次运行为该手机号生成的短信验证码，没发过则为 null。 */
    public synchronized String getSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** 直接为手机号登录（不经短信），返回 {token, userNo}。 */
    public synchronized String[] signIn(String phone) {
        User u = userOf(phone);
        u.token = UUID.randomUUID().toString().replace("-", "");
        return new String[]{u.token, u.userNo};
    }

    /** 该手机号最近一笔订单号，没有则为 null。 */
    public synchronized String lastOrder(String phone) {
        String last = null;
        for (Order o : orders.values()) if (o.user.phone.equals(phone)) last = o.no;
        return last;
    }

    /** 司机接单：分配司机和车辆；即时单进入“司机赶来”，预约单进入“预约成功”。 */
    public synchronized void accept(String orderNo) {
        accept(orderNo, DRIVERS[Math.abs(orderNo.hashCode()) % DRIVERS.length]);
    }

    /** 个体司机接单：车辆不属于任何公司，查询应答里没有 company。 */
    public synchronized void acceptByIndividual(String orderNo) {
        accept(orderNo, INDIVIDUAL);
    }

    private void accept(String orderNo, String[] driver) {
        Order o = order(orderNo, WAITING);
        o.driver = driver;
        // 司机起点：上车点附近约 1.5 公里，方位由订单号决定
        double a = (Math.abs(orderNo.hashCode()) % 360) * Math.PI / 180;
        o.dLat = o.lat + 0.0135 * Math.cos(a);
        o.dLon = o.lon + 0.0148 * Math.sin(a);
        o.direction = (int) Math.round(Math.toDegrees(a) + 180) % 360;
        o.state = o.type == 3 ? BOOKED : COMING;
    }

    /** 预约单的司机出发去接乘客。 */
    public synchronized void depart(String orderNo) {
        order(orderNo, BOOKED).state = COMING;
    }

    /** 叫车无车应答（系统取消）。 */
    public synchronized void noCar(String orderNo) {
        Order o = order(orderNo, WAITING);
        o.state = NOCAR;
        o.remark = "附近暂无可用车辆";
        o.canceller = "3";
    }

    /** 司机位置上报；行程中的位置记入轨迹。 */
    public synchronized void moveDriver(String orderNo, double lat, double lon) {
        Order o = order(orderNo, BOOKED, COMING, ARRIVED, ONTRIP);
        if (lat != o.dLat || lon != o.dLon) {
            o.direction = (int) Math.round((Math.toDegrees(Math.atan2(lon - o.dLon, lat - o.dLat)) + 360) % 360);
        }
        o.dLat = lat;
        o.dLon = lon;
        if (o.state == ONTRIP) o.track.add(new double[]{lat, lon, System.currentTimeMillis()});
    }

    /** 司机到达上车点。 */
    public synchronized void arrive(String orderNo) {
        Order o = order(orderNo, BOOKED, COMING);
        o.dLat = o.lat;
        o.dLon = o.lon;
        o.arriveAt = System.currentTimeMillis();
        o.state = ARRIVED;
    }

    /** 乘客上车，开始计价。 */
    public synchronized void startTrip(String orderNo) {
        Order o = order(orderNo, COMING, ARRIVED);
        if (o.state == COMING) arrive(orderNo);
        o.startAt = System.currentTimeMillis();
        o.state = ONTRIP;
        o.track.add(new double[]{o.dLat, o.dLon, o.startAt});
    }

    /** 到达终点，司机报车费，等待在线支付。 */
    public synchronized void finish(String orderNo, int fareFen) {
        finish(orderNo, fareFen, 0, false);
    }

    /** 到达终点；cashOrOnline 为 true 时让乘客选择现金或在线支付（paystatus 3）。重复调用即司机改价。 */
    public synchronized void finish(String orderNo, int fareFen, int otherFen, boolean cashOrOnline) {
        Order o = order(orderNo, ARRIVED, ONTRIP, UNPAID);
        if (o.state != UNPAID) {
            o.endAt = System.currentTimeMillis();
            o.dLat = o.toLat;
            o.dLon = o.toLon;
            if (o.startAt == 0) o.startAt = o.endAt;
            o.track.add(new double[]{o.toLat, o.toLon, o.endAt});
            o.payStatus = cashOrOnline ? 3 : 2;
            o.state = UNPAID;
        }
        o.fare = fareFen;
        o.other = otherFen;
    }

    /** 在线付款到账（只有测试自己的调用能让订单变成已付）。 */
    public synchronized void markPaid(String orderNo) {
        Order o = order(orderNo, UNPAID);
        int total = o.fare + o.tip + o.other;
        o.discount = o.coupon == null ? 0 : Math.min(total, discountOf(o.coupon, total));
        if (o.coupon != null) o.coupon.usedBy = o.no;
        settle(o, total - o.discount, 1);
    }

    /** 司机取消已接的订单。 */
    public synchronized void cancelByDriver(String orderNo, String reason) {
        Order o = order(orderNo, BOOKED, COMING, ARRIVED);
        o.state = CANCELLED;
        o.remark = reason;
        o.canceller = "2";
    }

    /** 拉黑：days <= 0 为永久；reason 为 null 时解除。 */
    public synchronized void setBlacklisted(String phone, String reason, int days) {
        User u = userOf(phone);
        u.blackReason = reason;
        u.blackBegin = System.currentTimeMillis();
        u.blackEnd = days <= 0 ? 0 : u.blackBegin + days * 86400000L;
    }

    /** 发券：type 10 为抵用 value 分，20 为 value 折扣（85 = 8.5折）；days 为有效天数（负数即已过期）。返回券 id。 */
    public synchronized String addCoupon(String phone, String name, int type, int value, int days) {
        Coupon c = new Coupon();
        c.id = "C" + (++seq);
        c.name = name;
        c.type = type;
        c.value = value;
        c.expire = System.currentTimeMillis() + days * 86400000L;
        userOf(phone).coupons.add(c);
        return c.id;
    }

    /** 邀请记录：被邀请人注册成功，邀请人得奖励 rewardFen 分，记入余额。 */
    public synchronized void addInvite(String phone, String inviteePhone, int rewardFen) {
        userOf(phone).balance += rewardFen;
        userOf(phone).invites.add(new String[]{inviteePhone, "1", now("yyyy-MM-dd HH:mm"), "邀请成功", "" + rewardFen});
    }

    public synchronized String getComplaint(String orderNo) {
        return orders.get(orderNo) == null ? null : orders.get(orderNo).complaint;
    }

    /** 订单的“类型|上车地址|目的地|感谢费(分)|路边等候|预约时间|状态”，没有则为 null。 */
    public synchronized String describeOrder(String orderNo) {
        Order o = orders.get(orderNo);
        return o == null ? null : o.type + "|" + o.address + "|" + o.toAddress + "|" + o.tip + "|" + o.roadWait + "|" + o.bookTime + "|" + o.state;
    }

    /** “星级|标签|评价内容”，未评价为 null。 */
    public synchronized String getEvaluation(String orderNo) {
        Order o = orders.get(orderNo);
        return o == null || o.evalLvl == 0 ? null : o.evalLvl + "|" + o.evalLabels + "|" + o.evalDesc;
    }

    // ===================== 公共服务 =====================

    private String config(Map<String, String> q) {
        return new X().t("result", 0).t("message", "").t("startAdstaySecond", 30).t("firstAdstaySecond", 3)
                .t("companyIntroduction", "厦门出租车叫车服务").t("serviceDetails", "7×24小时叫车")
                .t("earliestBookingTime", "30").t("latestBookingTime", "4320").t("bookingTime", 1800)
                .t("waitArrangeCarTime", 60).end();
    }

    private String advertisement(Map<String, String> q) {
        X x = new X();
        int n = 0;
        for (String[] ad : ADS) {
            if (adsEnabled && ad[0].equals(q.get("adType"))) {
                x.open("adImageInfoObj").t("imgPath", baseUrl + ad[1]).t("skipUrl", baseUrl + ad[2]).close("adImageInfoObj");
                n++;
            }
        }
        return n == 0 ? fail(1, "暂无广告") : new X().t("result", 0).t("message", "").raw(x).end();
    }

    private String checkUpdate(Map<String, String> q) {
        if (compareVersion(offeredVersion, q.get("version")) <= 0) {
            return new X().t("result", "1").t("message", "已经是最新版本了").t("version", offeredVersion).end();
        }
        return new X().t("result", "0").t("message", "").t("version", offeredVersion)
                .t("appurl", baseUrl + "download/passenger-" + offeredVersion + ".apk").t("mustupdate", mustUpdate)
                .t("updatecontent", updateContent).t("updatetime", now("yyyy-MM-dd")).end();
    }

    private String sendmsg(Map<String, String> q) {
        String phone = q.get("phone");
        if (phone == null || !phone.matches("1\\d{10}")) return fail(1, "手机号码格式不正确");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) code.append(random.nextInt(10));
        smsCodes.put(phone, code.toString());
        return fail(0, "验证码已发送");
    }

    private String paxregist(Map<String, String> q) {
        String phone = q.get("phone");
        String code = phone == null ? null : smsCodes.get(phone);
        if (code == null) return fail(1, "请先获取验证码");
        if (!code.equals(q.get("verifyCode"))) return fail(1, "验证码错误");
        smsCodes.remove(phone);
        String[] t = signIn(phone);
        return new X().t("result", 0).t("message", "登录成功").t("token", t[0]).t("userNo", t[1]).end();
    }

    private String paxsearch(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        return new X().t("result", 0).t("message", "").t("id", u.userNo).t("phone", u.phone).t("nickname", u.nickname)
                .t("sex", u.sex).t("age", u.age).t("signature", u.signature).t("headImgPath", u.headImg)
                .t("memberLev", "普通会员").t("certifyFlag", 0).t("status", 0).end();
    }

    private String paxmodify(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        if (q.containsKey("nickName")) u.nickname = q.get("nickName");
        if (q.containsKey("sex")) u.sex = toInt(q.get("sex"));
        if (q.containsKey("age")) u.age = q.get("age");
        if (q.containsKey("signature")) u.signature = q.get("signature");
        return fail(0, "修改成功");
    }

    private String picupload(byte[] b) {
        // 8位总长 + "1"+userNo(补空格到33位) + "2" + 8位长度+元数据 + 8位长度+图片
        if (b.length < 50) return fail(1, "上传失败");
        String userNo = new String(b, 9, 32, StandardCharsets.UTF_8).trim();
        int meta = toInt(new String(b, 42, 8, StandardCharsets.UTF_8));
        int at = 50 + meta + 8;
        User u = null;
        for (User x : users.values()) if (x.userNo.equals(userNo)) u = x;
        if (u == null || at > b.length) return fail(1, "上传失败");
        u.avatar = java.util.Arrays.copyOfRange(b, at, b.length);
        u.headImg = baseUrl + "avatar/" + u.userNo + ".png";
        return new X().t("result", 0).t("message", "上传成功").t("headImgPath", u.headImg).end();
    }

    private String getcommonaddress(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        return new X().t("result", "0").t("message", "").t("homeAddress", u.home[0]).t("homeLat", u.home[1])
                .t("homeLon", u.home[2]).t("companyAddress", u.work[0]).t("companyLat", u.work[1])
                .t("companyLon", u.work[2]).end();
    }

    /** 参数：token, userNo, type(1 家, 2 公司), address, lat, lon。 */
    private String setcommonaddress(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        // 与 getcommonaddress 的应答同名：homeAddress/homeLat/homeLon 或 companyAddress/companyLat/companyLon
        if (q.containsKey("homeAddress")) u.home = new String[]{q.get("homeAddress"), nv(q.get("homeLat")), nv(q.get("homeLon"))};
        else if (q.containsKey("companyAddress")) u.work = new String[]{q.get("companyAddress"), nv(q.get("companyLat")), nv(q.get("companyLon"))};
        else return fail(1, "地址类型错误");
        return fail(0, "设置成功");
    }

    private String endAddrHist(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        int times = Math.max(1, toInt(q.get("times")));
        X x = new X().t("result", 0).t("message", "");
        List<String> seen = new ArrayList<>();
        List<Order> list = new ArrayList<>(orders.values());
        for (int i = list.size() - 1; i >= 0 && seen.size() < times; i--) {
            Order o = list.get(i);
            if (o.user != u || seen.contains(o.toAddress)) continue;
            seen.add(o.toAddress);
            x.open("endpos").t("address", o.toAddress).t("detailedaddress", o.toAddressDetail)
                    .t("lat", o.toLat).t("lon", o.toLon).close("endpos");
        }
        return x.end();
    }

    private String hotspot(Map<String, String> q) {
        int times = q.containsKey("times") ? toInt(q.get("times")) : HOTSPOTS.length;
        X x = new X().t("result", 0).t("message", "");
        for (int i = 0; i < HOTSPOTS.length && i < times; i++) {
            x.open("endpos").t("address", HOTSPOTS[i][0]).t("detailedaddress", HOTSPOTS[i][1])
                    .t("lat", HOTSPOTS[i][2]).t("lon", HOTSPOTS[i][3]).close("endpos");
        }
        return x.end();
    }

    /** 查询点附近的空车：数量和位置由查询点决定（取到约百米），半径内分布。 */
    private String emptycar(Map<String, String> q) {
        if (dispatchDown) return fail(1, "调度系统维护中");
        double lat = toDouble(q.get("lat")), lon = toDouble(q.get("lon"));
        int radius = q.containsKey("search_redius") ? toInt(q.get("search_redius")) : 1000;
        List<double[]> cars = taxisAround(lat, lon, radius);
        X x = new X().t("result", "0").t("message", "").t("carCount", cars.size()).t("isRecommend", recommend);
        for (double[] c : cars) {
            x.open("carInfo").t("lat", fmt(c[0], 6)).t("lon", fmt(c[1], 6)).t("direction", (int) c[2]).close("carInfo");
        }
        return x.end();
    }

    static List<double[]> taxisAround(double lat, double lon, int radius) {
        Random r = new Random(Math.round(lat * 1000) * 1000003L + Math.round(lon * 1000));
        int n = 3 + r.nextInt(4);
        List<double[]> cars = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            double d = radius * (0.1 + 0.8 * r.nextDouble()), a = r.nextDouble() * 2 * Math.PI;
            cars.add(new double[]{lat + d * Math.cos(a) / 111000,
                    lon + d * Math.sin(a) / (111000 * Math.cos(Math.toRadians(lat))), r.nextInt(360)});
        }
        return cars;
    }

    private String tiprange(Map<String, String> q) {
        if (auth(q) == null) return relogin();
        return new X().t("result", 0).t("message", "").t("tipAmt", tipAmounts).end();
    }

    private String blacklist(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        boolean black = isBlack(u);
        X x = new X().t("result", 0).t("message", "").t("abortOrderCount", u.abortCount).t("isBlack", black ? 1 : 0);
        if (black) {
            x.t("blackListReason", u.blackReason).t("beginTime", time(u.blackBegin))
                    .t("endTime", u.blackEnd == 0 ? "" : time(u.blackEnd));
        }
        return x.end();
    }

    // ===================== 订单 =====================

    private String newOrder(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        if (isBlack(u)) return fail(1, "您的账号因为“" + u.blackReason + "”，暂时无法叫车");
        for (Order o : orders.values()) {
            if (o.user == u && o.state != NOCAR && o.state != CANCELLED && o.state != PAID) {
                return fail(1, "您有未完成的订单");
            }
        }
        int type = toInt(q.get("ordertype"));
        if (type != 1 && type != 3) return fail(1, "订单类型错误");
        if (type == 3 && parse(q.get("time")) <= System.currentTimeMillis()) return fail(1, "请选择正确的预约时间");
        Order o = new Order();
        o.no = now("yyyyMMdd") + String.format(Locale.US, "%04d", ++seq);
        o.user = u;
        o.type = type;
        o.lat = toDouble(q.get("lat"));
        o.lon = toDouble(q.get("lon"));
        o.toLat = toDouble(q.get("to_lat"));
        o.toLon = toDouble(q.get("to_lon"));
        o.address = nv(q.get("address"));
        o.addressDetail = q.containsKey("address_start") ? q.get("address_start") : o.address;
        o.toAddress = nv(q.get("to_address"));
        o.toAddressDetail = q.containsKey("address_end") ? q.get("address_end") : o.toAddress;
        o.name = nv(q.get("name"));
        o.bookTime = type == 3 ? q.get("time") : null;
        o.tip = type == 1 ? toInt(q.get("tip")) : 0;
        o.roadWait = "1".equals(q.get("wait_roadside"));
        o.created = System.currentTimeMillis();
        o.state = WAITING;
        orders.put(o.no, o);
        return new X().t("result", 0).t("message", "叫车成功").t("id", o.no).t("status", 0)
                .t("idle_cars", taxisAround(o.lat, o.lon, 1000).size()).end();
    }

    private String unfinished(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = null;
        for (Order x : orders.values()) {
            if (x.user == u && x.state != NOCAR && x.state != CANCELLED && x.state != PAID) o = x;
        }
        if (o == null) return new X().t("result", 0).t("message", "无未完成订单").t("orderId", "0").end();
        X x = new X().t("result", 0).t("message", "").t("orderId", o.no).t("orderType", o.type)
                .t("newstatus", newstatus(o)).t("paystatus", o.payStatus).t("status", searchStatus(o))
                .t("phone", u.phone).t("name", o.name).t("lat", o.lat).t("lon", o.lon).t("address", o.address)
                .t("toLat", o.toLat).t("toLon", o.toLon).t("toAddress", o.toAddress).t("tip", o.tip).t("taxiType", 3)
                .t("startTime", time(o.startAt != 0 ? o.startAt : o.arriveAt != 0 ? o.arriveAt : o.created));
        if (o.driver != null) {
            x.t("driverId", o.driver[0]).t("driver_name", o.driver[1]).t("driver_phone", o.driver[2])
                    .t("carnum", o.driver[3]).t("company", o.driver[4]).t("simnum", "1440" + o.driver[2].substring(4));
        }
        return x.end();
    }

    private String search(Map<String, String> q, int type) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("id"));
        if (o == null || o.type != type) return fail(1, "订单不存在");
        List<double[]> idle = taxisAround(o.lat, o.lon, 1000);
        X x = new X().t("result", 0).t("message", "").t("id", o.no).t("status", searchStatus(o));
        if (o.type == 3) x.t("bookTimeSpan", bookTimeSpan(o));
        x.t("idle_cars", idle.size()).t("near_radius", 1000).t("total_count", o.driver == null ? 0 : 1);
        if (o.driver != null) {
            String[] d = o.driver;
            x.open("vehicles").open("vehicle").t("id", "V" + d[0]).t("carnum", d[3]).t("color", "蓝色")
                    .t("driverid", d[0]).t("simnum", "1440" + d[2].substring(4)).t("taxitype", "3")
                    .t("driver_phone", d[2]).t("driver_jobno", "G" + d[0]).t("driver_name", d[1]).t("payenable", 1);
            if (!d[4].isEmpty()) {
                x.open("company").t("id", "" + Math.abs(d[4].hashCode() % 1000)).t("type", "1").t("name", d[4])
                        .t("fullname", d[4]).t("servicetel", "95128").close("company");
            }
            x.open("last_gps").t("lat", fmt(o.dLat, 6)).t("lon", fmt(o.dLon, 6)).t("gpstime", time(System.currentTimeMillis()))
                    .t("speed", o.state == ONTRIP || o.state == COMING ? "30" : "0").close("last_gps")
                    .close("vehicle").close("vehicles");
        }
        return x.end();
    }

    private String cancel(Map<String, String> q, int type) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("id"));
        if (o == null || o.type != type) return fail(1, "订单不存在");
        if (o.state == CANCELLED || o.state == NOCAR) return fail(1, "订单已取消");
        if (o.state >= ONTRIP) return fail(1, "行程已开始，无法取消");
        if (o.state == ARRIVED) u.abortCount++;
        o.state = CANCELLED;
        o.remark = q.containsKey("reason") ? q.get("reason") : "乘客取消";
        o.canceller = "1";
        return fail(0, "取消成功");
    }

    private String misscheck(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("orderNo"));
        if (o == null) return fail(1, "订单不存在");
        boolean miss = o.state == ARRIVED;
        return new X().t("result", "0").t("message", miss ? "司机已到达上车点，此时取消将记为爽约" : "")
                .t("misscheck", miss ? 1 : 0).end();
    }

    private String orderstatus(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("orderId"));
        if (o == null) return fail(1, "订单不存在");
        X x = new X().t("result", 0).t("message", "").t("status", searchStatus(o)).t("newstatus", newstatus(o))
                .t("paystatus", o.payStatus);
        if (o.state == CANCELLED || o.state == NOCAR) x.t("remark", o.remark);
        if (o.state == BOOKED) x.t("bookTimeSpan", bookTimeSpan(o));
        if (o.driver != null) {
            x.t("lat", fmt(o.dLat, 6)).t("lon", fmt(o.dLon, 6)).t("direction", o.direction)
                    .t("gpstime", time(System.currentTimeMillis()));
        }
        if (o.state == COMING || o.state == ONTRIP) {
            double km = distance(o.dLat, o.dLon, o.state == COMING ? o.lat : o.toLat, o.state == COMING ? o.lon : o.toLon);
            x.t("distance", fmt(km, 2)).t("time", fmt(km * 2, 1)).t("speed", "30");   // 按 30 公里/小时估算
        }
        if (o.arriveAt != 0) {
            x.t("driver_arrivetime", time(o.arriveAt)).t("driver_arrivelng", fmt(o.lon, 6))
                    .t("dirver_arrivelat", fmt(o.lat, 6)).t("dirver_arriveaddr", o.address);
        }
        return x.end();
    }

    private String driverinfo(Map<String, String> q) {
        if (auth(q) == null) return relogin();
        String[] d = driver(q.get("driverId"));
        if (d == null) return new X().t("result", 1).t("message", "司机不存在").t("serviceTimes", "0").end();
        return new X().t("result", 0).t("message", "").t("driverName", d[1]).t("nickName", d[1]).t("phone", d[2])
                .t("carNumber", d[3]).t("company", d[4]).t("memberLev", fmt(memberLev(d), 1))
                .t("serviceTimes", serviceTimes(d)).t("rank", "金牌司机").t("paynable", 1).t("headImgPath", "").end();
    }

    private String orderexecute(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("orderNo"));
        if (o == null) return fail(1, "订单不存在");
        if (o.state != ARRIVED && o.state != ONTRIP) return fail(1, "订单当前状态不可操作");
        return fail(0, "已通知司机");
    }

    private String orderdetail(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("orderNo"));
        if (o == null) return fail(1, "订单不存在");
        String[] d = o.driver;
        int served = 0;
        if (d != null) {
            for (Order x : orders.values()) if (x.user == u && x.driver == d && x.state >= UNPAID && x.state != CANCELLED) served++;
        }
        return new X().t("result", 0).t("message", "").t("driverId", d == null ? "" : d[0])
                .t("nickname", d == null ? "" : d[1]).t("phone", d == null ? "" : d[2]).t("carNumber", d == null ? "" : d[3])
                .t("unitName", d == null ? "" : d[4]).t("memberLev", d == null ? "0" : fmt(memberLev(d), 1))
                .t("totalOrderCount", served).t("orderTotalAmt", o.fare + o.tip + o.other).t("tipAmt", o.tip)
                .t("discAmt", o.discount).t("discAmtMsg", o.discount == 0 ? "" : "优惠券已抵扣" + yuan(o.discount) + "元")
                .t("totalAmt", o.state == PAID ? o.paid : o.fare + o.tip + o.other).t("integral", o.integral)
                .t("evaluationLvl", o.evalLvl).t("evaluationLabel", o.evalLabels).t("evaluationDesc", o.evalDesc).end();
    }

    private String track(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("orderNo"));
        if (o == null) return new X().t("result", "1").t("message", "订单不存在").end();
        X x = new X().t("result", "0").t("message", "").t("order_id", o.no).t("carno", o.driver == null ? "" : o.driver[3])
                .t("vehicle_id", o.driver == null ? "" : "V" + o.driver[0]).t("time", time(o.created));
        for (double[] p : o.track) {
            x.open("track").t("gps_time", time((long) p[2])).t("latitude", Math.round(p[0] * 1000000.625))
                    .t("longitude", Math.round(p[1] * 1000000.625)).t("speed", "30").close("track");
        }
        return x.end();
    }

    /** 行程列表（参数 token, userNo, pagenum, pagesize），条目 <orderObj>，ordertype 1 即时 / 2 预约。 */
    private String records(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        int page = Math.max(1, toInt(q.get("pagenum"))), size = q.containsKey("pagesize") ? toInt(q.get("pagesize")) : 10;
        List<Order> mineList = new ArrayList<>();
        for (Order o : orders.values()) if (o.user == u) mineList.add(0, o);
        X x = new X().t("result", 0).t("message", "").t("total", mineList.size());
        for (int i = (page - 1) * size; i < mineList.size() && i < page * size; i++) {
            Order o = mineList.get(i);
            String[] d = o.driver == null ? new String[]{"", "", "", "", ""} : o.driver;
            x.open("orderObj").t("id", o.no).t("ordertype", o.type == 3 ? 2 : 1).t("newstatus", newstatus(o))
                    .t("status", searchStatus(o)).t("paystatus", o.payStatus).t("isevaluate", o.evalLvl > 0 ? 1 : 0)
                    .t("calltime", show(o.created)).t("booktime", o.bookTime == null ? "" : show(parse(o.bookTime)))
                    .t("fromaddress", o.address).t("fromlat", o.lat).t("fromlon", o.lon)
                    .t("toaddress", o.toAddress).t("tolat", o.toLat).t("tolon", o.toLon)
                    .t("driverId", d[0]).t("driver_name", d[1]).t("driver_phone", d[2]).t("carnum", d[3])
                    .t("company", d[4]).t("taxitype", "3").t("cancelreason", o.remark).t("cancellertype", o.canceller)
                    .close("orderObj");
        }
        return x.end();
    }

    // ===================== 费用与支付 =====================

    private String orderfee(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("orderNo"));
        if (o == null) return fail(1, "订单不存在");
        if (o.state != UNPAID && o.state != PAID) return fail(1, "司机尚未结算车费");
        double km = 0;
        for (int i = 1; i < o.track.size(); i++) {
            km += distance(o.track.get(i - 1)[0], o.track.get(i - 1)[1], o.track.get(i)[0], o.track.get(i)[1]);
        }
        int total = o.fare + o.tip + o.other;
        return new X().t("result", 0).t("message", "").t("payNo", "P" + o.no).t("payType", 2)
                .t("fareAmt", o.fare).t("tipAmt", o.tip).t("otherAmt", o.other).t("discAmt", o.discount)
                .t("totalAmt", total).t("payAmt", o.paid).t("orderFareAmt", o.fare).t("orderOtherAmt", o.other)
                .t("orderTotalAmt", total).t("orderAllAmt", o.fare + o.other)
                .t("startAmt", Math.min(startFareFen, o.fare)).t("totalDistance", fmt(km, 1))
                .t("totalDistanceAmt", Math.max(0, o.fare - startFareFen))
                .t("totalTime", (o.endAt - o.startAt) / 60000).t("totalTimeAmt", 0).end();
    }

    private String paychannel(Map<String, String> q) {
        if (auth(q) == null) return relogin();
        X x = new X().t("result", "0").t("message", "");
        for (String[] c : payChannels) {
            x.open("channelObj").t("channelId", c[0]).t("termType", "01").t("channelName", c[1]).close("channelObj");
        }
        return x.end();
    }

    /** getusercoupon: 可用券；getuserordercoupon(all): 未使用的券，00 可用 / 02 已过期。 */
    private String orderCoupons(Map<String, String> q, boolean all) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("orderNo"));
        if (o == null) return fail(1, "订单不存在");
        if (all && toInt(q.get("orderType")) != o.type) return fail(1, "订单类型不符");
        int total = o.fare + o.tip + o.other;
        X x = new X().t("result", 0).t("message", "");
        for (Coupon c : u.coupons) {
            if (c.usedBy != null || (!all && expired(c))) continue;
            x.open("couponInfoObj").t("id", c.id).t("couponName", c.name).t("couponType", c.type)
                    .t("couponPercent", c.type == 20 ? c.value : 0).t("amt", discountOf(c, total))
                    .t("couponStatus", expired(c) ? "02" : "00").t("couponCount", 1).t("orderType", "1")
                    .t("couponCode", c.id).t("expireTime", day(c.expire)).close("couponInfoObj");
        }
        return x.end();
    }

    private String payconfirm(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        String payNo = nv(q.get("payNo"));
        Order o = mine(u, payNo.startsWith("P") ? payNo.substring(1) : payNo);
        if (o == null) return fail(1, "支付单不存在");
        if (o.state == PAID) return fail(100, "订单已支付");
        if (o.state != UNPAID) return fail(1, "订单尚未结束");
        String channel = null;
        for (String[] c : payChannels) if (c[0].equals(q.get("channelId"))) channel = c[0];
        if (channel == null) return fail(1, "不支持的支付方式");
        Coupon c = null;
        if (q.containsKey("couponId") && !q.get("couponId").isEmpty()) {
            for (Coupon x : u.coupons) if (x.id.equals(q.get("couponId"))) c = x;
            if (c == null || c.usedBy != null || expired(c)) return fail(1, "优惠券不可用");
        }
        o.coupon = c;
        int total = o.fare + o.tip + o.other, pay = total - (c == null ? 0 : Math.min(total, discountOf(c, total)));
        String seqNo = o.no + String.format(Locale.US, "%08d", random.nextInt(100000000));
        String nonce = Long.toHexString(random.nextLong()), stamp = "" + System.currentTimeMillis() / 1000;
        return new X().t("result", 0).t("message", "").t("appId", "wxlocalstub").t("partnerId", "1900000109")
                .t("prePayId", "wx" + seqNo).t("packageValue", "Sign=WXPay").t("nonceStr", nonce).t("timesTamp", stamp)
                .t("sign", md5(seqNo + nonce + stamp + pay)).t("yipay__merchantid", des("LOCALMERCHANT"))
                .t("yipay__transaction__key", des("LOCALKEY")).t("yipay__data__key", des("LOCALDATAKEY"))
                .t("yipay__backmerchant__url", baseUrl + "taxi/passenger/yipaynotify.xml").t("orderNo", o.no)
                .t("paySeq", seqNo).t("orderTime", time(System.currentTimeMillis())).t("payAmt", pay).end();
    }

    private String payorder(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("orderNo"));
        if (o == null) return fail(1, "订单不存在");
        if (o.state != UNPAID) return fail(1, o.state == PAID ? "订单已支付" : "订单尚未结束");
        if (toInt(q.get("fareAmt")) != o.fare || toInt(q.get("otherAmt")) != o.other) return fail(1, "金额与司机结算的车费不符");
        if ("1".equals(q.get("payModel"))) {
            settle(o, o.fare + o.tip + o.other, 4);
            return new X().t("result", 0).t("message", "已选择现金支付").t("payAmt", o.paid).t("tipAmt", o.tip).end();
        }
        if (!"2".equals(q.get("payModel"))) return fail(1, "支付方式错误");
        o.payStatus = 2;
        return new X().t("result", 0).t("message", "请在线支付").t("payNo", "P" + o.no).t("tipAmt", o.tip).end();
    }

    /** 翼支付商户数据：DES/ECB/PKCS5Padding，密钥为 apiKey 前 8 字节（UTF-8），Base64 文本。 */
    private String des(String text) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, javax.crypto.SecretKeyFactory.getInstance("DES").generateSecret(
                    new javax.crypto.spec.DESKeySpec(java.util.Arrays.copyOf(apiKey.getBytes(StandardCharsets.UTF_8), 8))));
            return java.util.Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void settle(Order o, int amount, int payStatus) {
        o.paid = amount;
        o.payStatus = payStatus;
        o.state = PAID;
        o.integral = amount / 100;
        o.user.points += o.integral;
        o.user.remainInvoice += amount;
        o.user.pointLog.add(new String[]{"+" + o.integral, "行程积分（订单" + o.no + "）", now("yyyy-MM-dd HH:mm")});
    }

    // ===================== 评价、投诉、账户 =====================

    private String complaint(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("orderNo"));
        if (o == null) return fail(1, "订单不存在");
        if (o.complaint != null) return fail(1, "该订单已投诉，请勿重复提交");
        String info = nv(q.get("information")).trim();
        if (info.isEmpty()) return fail(1, "请填写投诉内容");
        o.complaint = info;
        return fail(0, "投诉成功，我们会尽快处理");
    }

    private String evaluation(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        Order o = mine(u, q.get("orderNo"));
        if (o == null || o.driver == null) return fail(1, "订单不存在");
        if (o.state != PAID && o.state != UNPAID) return fail(1, "行程结束后才能评价");
        if (o.evalLvl > 0) return fail(1, "该订单已评价");
        int lvl = toInt(q.get("evaluationLvl"));
        if (lvl < 1 || lvl > 5) return fail(1, "请选择评价星级");
        o.evalLvl = lvl;
        o.evalLabels = nv(q.get("evaluationLables"));
        o.evalDesc = nv(q.get("evaluationDesc"));
        driverEvals.computeIfAbsent(o.driver[0], k -> new ArrayList<>()).add(lvl);
        return fail(0, "评价成功");
    }

    private String sharecoupon(Map<String, String> q) {
        User u = null;
        for (User x : users.values()) if (x.userNo.equals(q.get("userNo"))) u = x;
        if (u == null) return new X().t("result", "-1").t("message", "请重新登录").t("amtTotal", 0).t("peopleTotal", 0).end();
        int amt = 0, size = q.containsKey("persize") ? toInt(q.get("persize")) : 10;
        for (String[] i : u.invites) amt += toInt(i[4]);
        X x = new X().t("result", "0").t("message", "").t("total", amt).t("amtTotal", amt).t("peopleTotal", u.invites.size());
        int page = Math.max(1, toInt(q.get("pagenum")));
        for (int i = (page - 1) * size; i < u.invites.size() && i < page * size; i++) {
            String[] v = u.invites.get(i);
            x.open("contentObj").t("phone", v[0].length() == 11 ? v[0].substring(0, 3) + "****" + v[0].substring(7) : v[0]).t("handleStatus", v[1])
                    .t("successTime", v[2]).t("handleMsg", v[3]).close("contentObj");
        }
        return x.end();
    }

    private String accountinfo(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        int n = 0;
        for (Coupon c : u.coupons) if (c.usedBy == null && !expired(c)) n++;
        return new X().t("result", 0).t("message", "").t("integralBanance", u.points).t("ticketCount", n)
                .t("balance", u.balance).t("remainInvoiceAmt", u.remainInvoice).t("integralNo", "JF" + u.userNo).end();
    }

    private String integraldetail(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        if (!("JF" + u.userNo).equals(q.get("accountNo"))) return fail(1, "积分账户不存在");
        int page = Math.max(1, toInt(q.get("pagenum"))), size = q.containsKey("pagesize") ? toInt(q.get("pagesize")) : 10;
        X x = new X().t("result", 0).t("message", "");
        for (int i = (page - 1) * size; i < u.pointLog.size() && i < page * size; i++) {
            String[] p = u.pointLog.get(u.pointLog.size() - 1 - i);
            x.open("detailObj").t("integral", p[0]).t("remark", p[1]).t("createTime", p[2]).close("detailObj");
        }
        return x.end();
    }

    private String paxusercoupon(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return new X().t("result", "-1").t("message", "请重新登录").end();
        String want = nv(q.get("couponStatus"));
        int[] totals = new int[3];
        X items = new X();
        for (Coupon c : u.coupons) {
            String st = c.usedBy != null ? "01" : expired(c) ? "02" : "00";
            totals[toInt(st)]++;
            if (!want.contains(st)) continue;
            items.open("contentObj").t("id", c.id).t("couponStatus", st).t("couponType", c.type).t("couponName", c.name)
                    .t("couponseAmt", c.type == 10 ? c.value : 0).t("couponPercent", c.type == 20 ? c.value : 0)
                    .t("couponCount", 1).t("expireEndTime", day(c.expire)).close("contentObj");
        }
        X x = new X().t("result", "0").t("message", "").t("normalTotal", totals[0]).t("usedTotal", totals[1])
                .t("overTotal", totals[2]);
        return ("1".equals(q.get("detailForbid")) ? x : x.raw(items)).end();
    }

    private String invoiceapply(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return new X().t("result", "-1").t("message", "请重新登录").end();
        int money = toInt(q.get("money"));
        if (money <= 0) return new X().t("result", "1").t("message", "请输入开票金额").end();
        if (money > u.remainInvoice) return new X().t("result", "1").t("message", "开票金额超出可开票金额").end();
        u.remainInvoice -= money;
        String addr = nv(q.get("province")) + nv(q.get("city")) + nv(q.get("area")) + nv(q.get("address"));
        u.invoices.add(new String[]{"I" + (++seq), nv(q.get("headDesc")), "" + money, now("yyyy-MM-dd HH:mm"), "20",
                nv(q.get("name")), nv(q.get("phone")), addr});
        return new X().t("result", "0").t("message", "发票申请已提交").end();
    }

    private String invoicesearch(Map<String, String> q) {
        User u = auth(q);
        if (u == null) return relogin();
        X x = new X().t("result", 0).t("message", "");
        for (String[] i : u.invoices) {
            if (!i[4].equals(q.get("status"))) continue;
            x.open("adInvoiceInfoObj").t("id", i[0]).t("invoiceTitle", i[1]).t("invoiceAmt", i[2]).t("applyTime", i[3])
                    .t("status", i[4]).close("adInvoiceInfoObj");
        }
        return x.end();
    }

    // ===================== 状态换算 =====================

    static int newstatus(Order o) {
        switch (o.state) {
            case NOCAR: case CANCELLED: return 1;
            case PAID: return 2;
            case COMING: return 3;
            case ARRIVED: case ONTRIP: return 4;
            case UNPAID: return 5;
            case BOOKED: return 6;
            default: return 0;
        }
    }

    /** 派车查询的 status：1 派车中，3 无车，4 已接应，5 已取消。 */
    static int searchStatus(Order o) {
        return o.state == WAITING ? 1 : o.state == NOCAR ? 3 : o.state == CANCELLED ? 5 : 4;
    }

    static long bookTimeSpan(Order o) {
        return Math.max(0, (parse(o.bookTime) - System.currentTimeMillis()) / 60000);
    }

    private float memberLev(String[] d) {
        List<Integer> e = driverEvals.get(d[0]);
        float sum = Float.parseFloat(d[5]) * 50;
        int n = 50;
        if (e != null) for (int v : e) { sum += v; n++; }
        return sum / n;
    }

    private int serviceTimes(String[] d) {
        int n = Integer.parseInt(d[6]);
        for (Order o : orders.values()) if (o.driver == d && (o.state == UNPAID || o.state == PAID)) n++;
        return n;
    }

    static int discountOf(Coupon c, int total) {
        return c.type == 20 ? total - total * c.value / 100 : c.value;
    }

    static boolean expired(Coupon c) {
        return c.expire < System.currentTimeMillis();
    }

    static boolean isBlack(User u) {
        return u.blackReason != null && (u.blackEnd == 0 || u.blackEnd > System.currentTimeMillis());
    }

    // ===================== 工具 =====================

    private User userOf(String phone) {
        User u = users.get(phone);
        if (u == null) {
            u = new User();
            u.phone = phone;
            u.userNo = String.valueOf(100000 + users.size() + 1);
            users.put(phone, u);
        }
        return u;
    }

    /** token 对应的用户；带 userNo 时须一致。 */
    private User auth(Map<String, String> q) {
        String token = q.get("token");
        if (token == null || token.isEmpty()) return null;
        for (User u : users.values()) {
            if (token.equals(u.token)) {
                return q.containsKey("userNo") && !u.userNo.equals(q.get("userNo")) ? null : u;
            }
        }
        return null;
    }

    private Order mine(User u, String no) {
        Order o = no == null ? null : orders.get(no);
        return o != null && o.user == u ? o : null;
    }

    private Order order(String no, int... states) {
        Order o = orders.get(no);
        if (o == null) throw new IllegalArgumentException("no order " + no);
        for (int s : states) if (o.state == s) return o;
        throw new IllegalStateException("order " + no + " is in state " + o.state);
    }

    private static String[] driver(String id) {
        for (String[] d : DRIVERS) if (d[0].equals(id)) return d;
        return INDIVIDUAL[0].equals(id) ? INDIVIDUAL : null;
    }

    static String fail(int result, String message) {
        return new X().t("result", result).t("message", message).end();
    }

    static String relogin() {
        return fail(-1, "登录已失效，请重新登录");
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static int compareVersion(String a, String b) {
        String[] x = nv(a).split("\\."), y = nv(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? toInt(x[i]) : 0, i < y.length ? toInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static String nv(String s) {
        return s == null ? "" : s;
    }

    static String fmt(double v, int digits) {
        return String.format(Locale.US, "%." + digits + "f", v);
    }

    static String yuan(int fen) {
        return fmt(fen / 100.0, 2);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    static String time(long ms) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(ms));
    }

    static String show(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(ms));
    }

    static long parse(String yyyyMMddHHmmss) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(yyyyMMddHHmmss).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ===================== 页面、图片、下载文件 =====================

    private static String page(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("(-zh-.*)?\\.html$", "");
        for (String[] p : PAGES) if (p[0].equals(name)) return html(p[1]);
        return null;
    }

    static String html(String title) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + title + "（本地测试页面）</p></body></html>";
    }

    private static int adImage(String path) {
        for (int i = 0; i < ADS.length; i++) if (ADS[i][1].equals(path)) return i;
        return -1;
    }

    private byte[] avatarOf(String path) {
        for (User u : users.values()) if (path.equals("avatar/" + u.userNo + ".png")) return u.avatar;
        return null;
    }

    /** 升级包：4 KB，内容由文件名决定。 */
    static byte[] apkBytes(String path) {
        byte[] b = new byte[4096];
        new Random(path.hashCode()).nextBytes(b);
        b[0] = 'P';
        b[1] = 'K';
        return b;
    }

    /** 单色 PNG。 */
    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] raw = new byte[(w * 3 + 1) * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int i = y * (w * 3 + 1) + 1 + x * 3;
                    raw[i] = (byte) (rgb >> 16);
                    raw[i + 1] = (byte) (rgb >> 8);
                    raw[i + 2] = (byte) rgb;
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            byte[] z = new byte[raw.length + 64];
            int zn = d.deflate(z);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream ih = new DataOutputStream(ihdr);
            ih.writeInt(w);
            ih.writeInt(h);
            ih.write(new byte[]{8, 2, 0, 0, 0});
            chunk(o, "IHDR", ihdr.toByteArray());
            chunk(o, "IDAT", java.util.Arrays.copyOf(z, zn));
            chunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        o.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }

    /** 拼接以 <response> 为根的 XML。 */
    static class X {
        final StringBuilder sb = new StringBuilder();

        X t(String name, Object value) {
            sb.append('<').append(name).append('>').append(esc(String.valueOf(value == null ? "" : value)))
                    .append("</").append(name).append('>');
            return this;
        }

        X open(String name) {
            sb.append('<').append(name).append('>');
            return this;
        }

        X close(String name) {
            sb.append("</").append(name).append('>');
            return this;
        }

        X raw(X other) {
            sb.append(other.sb);
            return this;
        }

        String end() {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + sb + "</response>";
        }

        static String esc(String s) {
            return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        }
    }
}

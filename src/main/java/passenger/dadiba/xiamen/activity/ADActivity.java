/*
 * Full-screen ad page. When started through intentActivity it shows the ad carried in the intent.
 * Without that extra it requests ads of type 10 from the server and shows the first one. Image
 * paths are URL-decoded as GB2312 before ImageManager loads them, and the close button finishes
 * the page.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.vise.log.ViseLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.model.Advertisementinfo;
import passenger.dadiba.xiamen.net.VolleyUtil;
import passenger.dadiba.xiamen.utils.ImageManager;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;

/**
 * @brief 广告页
 */

public class ADActivity extends Activity {
    private ImageView iv_ad;

    /**
     * 启动广告页，广告随Intent传入（SplashActivity已查询到的广告）
     */
    public static void intentActivity(Context context, Advertisementinfo advertisementinfo) {
        Intent intent = new Intent(context, ADActivity.class);
        // The key must match the one read in onCreate; the object travels as a Serializable extra.
        intent.putExtra("advertisementinfo", advertisementinfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main_ad);
        iv_ad = (ImageView) findViewById(R.id.iv_ad);
        // The close button is the only exit this activity sets up itself.
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Null when the activity was started without the extra, which falls back to a server
        // request.
        Advertisementinfo adver = (Advertisementinfo) getIntent().getSerializableExtra("advertisementinfo");
        if (adver == null) {
            advertisementinfo();
            // Returning here keeps the code below from reading a null ad.
            return;
        }
        try {
            // 与主页广告相同，图片地址按GB2312解码
            if (!TextUtils.isEmpty(adver.getImgPath())) {
                ImageManager.getInstance().show(iv_ad, URLDecoder.decode(adver.getImgPath(), "gb2312"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    //启动页广告图片
    private void advertisementinfo() {
        // TreeMap hands the parameters to Api.getTipInfo in sorted key order.
        Map<String, String> vp = new TreeMap<String, String>();
        // The request asks for ad type "10" with no other parameters.
        vp.put("adType", "10");
        String url = Api.getTipInfo(Constant.advertisementinfo, vp);
        // url is relative: the log prefixes Constant.HOST to show the full address.
        ViseLog.e("广告图片url：" + Constant.HOST + url);
        VolleyUtil.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("广告图片信息返回：");
                ViseLog.xml(response);
                // A null response leaves the image view untouched.
                if (response != null) {
                    // Parses each adImageInfoObj element into an Advertisementinfo.
                    List list = PullParse.getXmlList(response, Advertisementinfo.class, "adImageInfoObj");
                    // With no ad returned, the image view is left empty.
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    // Only the first ad in the list is shown.
                    String imgPath = ((Advertisementinfo) list.get(0)).getImgPath();
                    try {
                        // imgPath is URL-decoded as GB2312 before loading. If that charset is
                        // unsupported, no image is loaded.
                        ImageManager.getInstance().show(iv_ad, URLDecoder.decode(imgPath, "gb2312"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
    }
}

/*
 * Shows the invite-a-friend screen: loads the user's earned referral amount and lets them share an
 * invite link through the share SDK. initViews sets up the title bar and starts the amount
 * request, setListeners builds the share board with the two WEIXIN targets, and choosing a target
 * builds a web page with the user's phone as referrer and shares it. Share outcomes are reported
 * through CustomShareListener toasts, and activity results are passed on to the share SDK.
 */
package passenger.dadiba.xiamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.ShareCouponModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.PullParse;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton btn_share;
    private ShareAction mShareAction;
    private UMShareListener mShareListener;
    private TextView sum_tv;

    @Override
    public int getLayout() {
        return R.layout.activity_share;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        btn_share = (ImageButton) findViewById(R.id.share_btn);
        // Reuses the base title bar, putting the invite-rule label in the second title slot;
        // tapping that label opens the rule page.
        tb_tv.setText(getResources().getString(R.string.invite_friend));
        tb_tv.setTextColor(getResources().getColor(R.color.share_title_text));
        tb_tv_duration.setVisibility(View.VISIBLE);
        tb_tv_duration.setText(getResources().getString(R.string.invite_rule));
        tb_tv_duration.setTextColor(getResources().getColor(R.color.share_title_text));

        TextView check_details = (TextView) findViewById(R.id.check_details);
        check_details.setOnClickListener(this);

        sum_tv = (TextView) findViewById(R.id.sum_tv);

        initData();
    }

    @Override
    public void setListeners(Bundle savedInstanceState) {
        super.setListeners(savedInstanceState);
        // mShareAction is assigned later in this method, but it is only read when the button is
        // clicked, after setup has finished.
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShareBoardConfig shareBoardConfig = new ShareBoardConfig();
                shareBoardConfig.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_NONE);

                mShareAction.open(shareBoardConfig);
            }
        });

        tb_tv_duration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Html5CostAndLoseAndScoreActivity.intentActivity(ShareActivity.this, "http://h5.example/redPacket/toRule.do", "红包规则");
            }
        });

        mShareListener = new CustomShareListener(this);

        // The board offers only the two WEIXIN targets, and the click callback builds a new
        // ShareAction per share for the chosen platform.
        mShareAction = new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The link carries the current user's phone as refereePhone so the invited
                        // person is credited to this user.
                        String shareUrl = "http://h5.example/redPacket/toOpen.do?refereePhone=" + UserInfo.getInstance(ShareActivity.this).getPhone();//分享到朋友圈或微信会话
                        UMWeb web = new UMWeb(shareUrl);
                        web.setTitle("【打的吧】送你红包，乘车更实惠！");//标题
                        web.setDescription("信赖的出行方式，我选打的吧，邀您一起体验！");//描述
                        web.setThumb(new UMImage(ShareActivity.this, R.drawable.share_coupon_logo));  //缩略图
                        new ShareAction(ShareActivity.this).withMedia(web)
                                .setPlatform(share_media)//传入平台
                                .setCallback(mShareListener)//回调监听器
                                .share();
                    }
                });
    }

    /**
     * Asks the share-coupon endpoint for this user's totals with downloads -1 and persize 1, and
     * writes the earned amount into sum_tv.
     */
    private void initData() {
        Map<String, String> paramsMap = new HashMap<>();
        // 用户编号
        paramsMap.put("userNo", UserInfo.getInstance(this).getUserNo());
        paramsMap.put("downloads", "-1");
        paramsMap.put("persize", "1");
        String desUrl = Api.getTipInfo(Constant.sharecoupon, paramsMap);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(desUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // An empty response leaves sum_tv unchanged; only a non-empty body is
                        // parsed into ShareCouponModel.
                        if (!TextUtils.isEmpty(s)) {
                            ShareCouponModel shareCouponModel = (ShareCouponModel) PullParse.getXmlObject(s, ShareCouponModel.class);
                            if (!TextUtils.isEmpty(shareCouponModel.amtTotal)) {
                                // amount is delivered in fen, shown in yuan
                                Double amt = Double.valueOf(shareCouponModel.amtTotal);
                                // For amtTotal "2550" this gives 25.5 and shows 已获得25.5元; "2500"
                                // gives "25.0" because Double formatting keeps one decimal.
                                String amtTotalStr = String.valueOf(amt / 100);
                                sum_tv.setText("已获得" + amtTotalStr + "元");
                            } else{
                                sum_tv.setText("已获得0元");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    // A network failure only shows a toast; sum_tv keeps its current text.
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        showToast(getResources().getString(R.string.badnetwork));
                    }
                }, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_details:
                startActivity(new Intent(this, InviteListActivity.class));
                break;
        }

    }

    /**
     * Each activity result is also given to the share SDK's handler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static and holding the activity through a WeakReference, so pending share callbacks do not
     * keep the activity alive.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<ShareActivity> mActivity;

        private CustomShareListener(ShareActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        /**
         * Gives a display name for the two WEIXIN targets and an empty string for any other
         * platform.
         */
        public String getPlatformName(SHARE_MEDIA platform) {
            String str = "";
            if (platform == SHARE_MEDIA.WEIXIN) {
                str = "微信";
            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                str = "朋友圈";
            }
            return str;
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * WEIXIN_FAVORITE is matched by enum name and its toast shows that enum name; other
         * platforms besides the two WEIXIN targets get no toast.
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {


            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    Toast.makeText(mActivity.get(), getPlatformName(platform) + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Errors from other platforms are ignored; for the two targets a non-null cause message is
         * also logged under the "throw" tag.
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                Toast.makeText(mActivity.get(), getPlatformName(platform) + " 分享失败啦", Toast.LENGTH_SHORT).show();
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        /**
         * Any platform besides the two WEIXIN targets falls through to the generic 分享出错了 message.
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (platform == SHARE_MEDIA.WEIXIN) {
                Toast.makeText(mActivity.get(), "微信分享取消了", Toast.LENGTH_SHORT).show();

            } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                Toast.makeText(mActivity.get(), "朋友圈分享取消了", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity.get(), "分享出错了", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

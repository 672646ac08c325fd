/*
 * Receives WeChat's payment reply. onCreate and onNewIntent pass each arriving intent to the
 * IWXAPI, which calls back onResp, and the screen closes once the reply is handled. Only a
 * pay-type response is acted on: success posts a PaySuccessModel on the default EventBus, while a
 * cancel or any other error shows a toast.
 */
package passenger.dadiba.xiamen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.event.PaySuccessModel;

/**
 * 微信支付结果页：微信客户端付款后回调本页。成功时通知支付页（PaySuccessModel），
 * 订单是否已付仍以服务器的订单状态为准；不是微信发来的请求直接关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest reply when the existing instance is
        // reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new PaySuccessModel());
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.payfaild), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every response type, so the screen never stays open after a callback.
        finish();
    }
}

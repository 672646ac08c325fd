// Stand-in for the BestPay (翼支付) payment SDK, a billing service that can't be had here.
// pay() takes no money: on the main looper it answers the calling activity through its
// onActivityResult with RESULT_CANCELED (0) and the extra "result", as a cancelled payment.
// Only a test's own call of answerPaidForTest() makes the next pay() answer paid (RESULT_OK, -1).
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class PaymentTask {
    public static final int REQUEST_CODE = 1000;
    private static boolean sAnswerPaidOnce;
    private static String sLastParams;
    private final Activity mActivity;

    public PaymentTask(Activity activity) {
        mActivity = activity;
    }

    /** 仅供测试：下一次 pay() 回答“支付成功” */
    public static void answerPaidForTest() {
        sAnswerPaidOnce = true;
    }

    /** 最近一次 pay() 收到的订单参数 */
    public static String getLastParams() {
        return sLastParams;
    }

    public void pay(String params) {
        sLastParams = params;
        final boolean paid = sAnswerPaidOnce;
        sAnswerPaidOnce = false;
        final Intent data = new Intent();
        data.putExtra("result", paid ? "支付成功" : "用户取消支付");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    m.setAccessible(true);
                    m.invoke(mActivity, REQUEST_CODE, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}

/*
 * Keeps one process-wide Volley RequestQueue. init creates it from the given context, a second
 * init replaces it, and getRequestQueue returns null until init has run.
 */
package passenger.dadiba.xiamen.net;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局 Volley 请求队列，由 MyApp 启动时创建
 */
public class MyVolley {

    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}

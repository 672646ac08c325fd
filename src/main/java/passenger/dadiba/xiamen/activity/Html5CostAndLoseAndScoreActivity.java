/*
 * Shows a web page in a WebView with the given title in the toolbar; callers start it through
 * intentActivity with the url and the title.
 */
package passenger.dadiba.xiamen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import passenger.dadiba.xiamen.R;

/**
 * 网页页面（计费标准、失物招领、用户协议、广告链接等），标题显示在标题栏
 */
public class Html5CostAndLoseAndScoreActivity extends BaseActivity {

    private WebView webview;

    public static void intentActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, Html5CostAndLoseAndScoreActivity.class);
        // The extra keys url and title are read back in initViews.
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_html5;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tb_tv.setText(getIntent().getStringExtra("title"));
        webview = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled for every page this view loads.
        webview.getSettings().setJavaScriptEnabled(true);
        // 页面内的链接仍在本页面打开
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getIntent().getStringExtra("url"));
    }
}

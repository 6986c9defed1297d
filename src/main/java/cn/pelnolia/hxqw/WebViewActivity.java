/*
 * Opens the URL from the intent's "codaUrl" extra in a full-screen WebView; CqWebViewActivity
 * reuses this unchanged.
 */
package cn.pelnolia.hxqw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页页面（coda支付），打开 intent 的 "codaUrl"
 */
public class WebViewActivity extends Activity
{
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("codaUrl");
        // The log uses the subclass's name when CqWebViewActivity is the one opened.
        Log.i("ywj", getLocalClassName() + " url:" + url);
        WebView webView = new WebView(this);
        // Pages that rely on scripts would not run without this.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()); //链接在本页面内打开
        setContentView(webView);
        webView.loadUrl(url);
    }
}

/*
 * Shows the page named by the "url" extra in a JavaScript-enabled WebView and copies each page
 * title into the title bar, which is hidden when "not_title" is "1".
 */
package com.bridatec.pintu.webview.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bridatec.base.R;

/**
 * 网页: the page at the "url" extra, with a title bar unless "not_title" is "1"
 */
public class X5WebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        final TextView titleView = findViewById(R.id.tv_title);
        // Any other value, or no extra at all, keeps the bar visible.
        titleView.setVisibility("1".equals(getIntent().getStringExtra("not_title")) ? View.GONE : View.VISIBLE);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // The chrome client is what delivers page titles; the view client alone does not.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}

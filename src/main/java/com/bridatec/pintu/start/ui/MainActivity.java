/*
 * Hosts a JavaScript-enabled WebView with SplashFragment added over it; dismissSplash removes the
 * fragment and loads the configured home URL.
 */
package com.bridatec.pintu.start.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridatec.base.R;
import com.bridatec.base.manager.ConfigManager;

/**
 * 主页面: the web home with SplashFragment over it
 */
public class MainActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // On recreation the fragment manager restores the splash itself, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.splash_container, new SplashFragment()).commit();
        }
    }

    /**
     * 移除启动页，显示主页
     */
    public void dismissSplash() {
        Fragment splash = getSupportFragmentManager().findFragmentById(R.id.splash_container);
        // A second call finds no splash and does nothing, so the home page loads once.
        if (splash != null) {
            getSupportFragmentManager().beginTransaction().remove(splash).commitAllowingStateLoss();
            webView.loadUrl(ConfigManager.getInstance().getHomeUrl());
        }
    }
}

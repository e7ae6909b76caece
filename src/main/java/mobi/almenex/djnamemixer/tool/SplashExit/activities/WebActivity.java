/*
 * Fills the screen with a WebView made in code and loads AppConfig.websiteUrl into it; no layout
 * file is used.
 */
package mobi.almenex.djnamemixer.tool.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import mobi.almenex.djnamemixer.tool.SplashExit.util.AppConfig;

/**
 * Shows the maker's website in a WebView.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(AppConfig.websiteUrl);
    }
}

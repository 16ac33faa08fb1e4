/*
 * Shows the single web page named by the ModuleUtilities.KEY_URL extra in a full-screen WebView,
 * with JavaScript turned on.
 */
package com.lormeno.mobileapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * The app's web view screen: shows the page of the "key_url" extra.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_view);
        String url = getIntent().getStringExtra(ModuleUtilities.KEY_URL);
        DebugLog.d("url=" + url);
        WebView webView = (WebView) findViewById(R.id.web_view);
        // Links stay inside this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Without the extra, the screen opens and stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}

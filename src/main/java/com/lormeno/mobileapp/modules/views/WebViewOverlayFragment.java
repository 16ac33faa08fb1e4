/*
 * Shows one web page in a fragment over the current module. The url goes into the fragment's
 * arguments, which Android restores when it recreates the fragment, so the same page is loaded
 * again.
 */
package com.lormeno.mobileapp.modules.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.ModuleUtilities;

/**
 * A web page shown over the current module (ModuleUtilities.launchWebviewOverlay).
 */
public class WebViewOverlayFragment extends Fragment {

    public static final String TAG = "web_view_overlay";

    /**
     * This is the way to create the fragment, because onCreateView reads the url from the
     * arguments.
     */
    public static WebViewOverlayFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(ModuleUtilities.KEY_URL, url);
        WebViewOverlayFragment fragment = new WebViewOverlayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = (WebView) inflater.inflate(R.layout.layout_web_view, container, false);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(ModuleUtilities.KEY_URL));
        return webView;
    }
}

package com.lormeno.mobileapp.ui.utilities;

/**
 * Receives the links tapped in a WebViewComponent instead of the web view screen.
 */
public interface WebViewListener
{
    void onOverrideUrlLoading(String url);
}

/*
 * Base fragment for an opt-in screen. onCreateView loads the page named by the "key_configUrl"
 * argument into a web view, sends link taps to the subclass, and wires Submit and Cancel to
 * handleOptInSubmit and handleCancel. It also hides the activity's nav tab bar until onDestroyView
 * shows it again. setBlockBack lets a subclass make Back do nothing while the screen shows. The
 * host must be a SmartModuleActivity.
 */
package com.lormeno.mobileapp.views.optIn;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

/**
 * Shows the T&C page of the "key_configUrl" argument with Submit and Cancel buttons; the nav
 * tab bar is hidden while it shows. Links tapped in the page go to handleOverridingUrl.
 */
public abstract class OptInView extends Fragment implements View.OnClickListener, View.OnKeyListener
{
    protected SmartModuleActivity mSmartActivity;

    private boolean mBlockBack = false;

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host activity. onCreateView and
        // onDestroyView both rely on this field.
        mSmartActivity = (SmartModuleActivity) activity;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_opt_in_view, container, false);
        WebView webView = (WebView) view.findViewById(R.id.opt_in_webview);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView aView, final String aUrl)
            {
                handleOverridingUrl(aUrl);
                // Returning true stops the web view from loading the link itself, so the page
                // changes only if handleOverridingUrl makes it change.
                return true;
            }
        });
        // The fragment must be created with an arguments bundle holding "key_configUrl".
        webView.loadUrl(getArguments().getString("key_configUrl"));
        view.findViewById(R.id.opt_in_submit).setOnClickListener(this);
        view.findViewById(R.id.opt_in_cancel).setOnClickListener(this);
        // Back reaches the focused view first; consumed there while blocked.
        webView.setOnKeyListener(this);
        view.setOnKeyListener(this);
        // The root must be focusable and focused to receive key events; without this, its listener
        // would never see Back.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // This is paired with enableNavTabBar in onDestroyView, so the bar returns however the
        // screen closes.
        mSmartActivity.disableNavTabBar();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        mSmartActivity.enableNavTabBar();
        super.onDestroyView();
    }

    @Override
    public void onClick(final View v)
    {
        // Any clicked view other than Submit, which is only Cancel here, is handled as a cancel.
        if (v.getId() == R.id.opt_in_submit)
            handleOptInSubmit();
        else
            handleCancel();
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event)
    {
        // Returning true consumes both the down and the up event of Back while blocked. Every
        // other key passes on.
        return mBlockBack && keyCode == KeyEvent.KEYCODE_BACK;
    }

    public void setBlockBack(final boolean blockBack)
    {
        mBlockBack = blockBack;
    }

    /**
     * These are package-private, so subclasses must live in this package.
     */
    abstract void handleOptInSubmit();

    abstract void handleCancel();

    abstract void handleOverridingUrl(String aUrl);
}

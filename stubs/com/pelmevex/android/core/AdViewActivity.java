/*
 * Stand-in for the Pelmevex ad SDK's ad screen: a RelativeLayout holding the WebView the ad plays in.
 */
package com.pelmevex.android.core;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class AdViewActivity extends Activity {
    private RelativeLayout mRelativeLayout;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRelativeLayout = new RelativeLayout(this);
        mWebView = new WebView(this);
        mRelativeLayout.addView(mWebView);
        setContentView(mRelativeLayout);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public RelativeLayout getRelativeLayout() {
        return mRelativeLayout;
    }
}

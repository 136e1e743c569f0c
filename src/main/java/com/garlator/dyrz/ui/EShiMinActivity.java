/*
 * E-citizen login page in a WebView. It loads the authorize address with the app key,
 * response_type=code and the encoded redirect address, then watches navigation. When the page
 * heads for the redirect address, it takes the code query parameter and hands it to AuthEShiMin
 * for submission.
 */
package com.garlator.dyrz.ui;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlator.dyrz.api.AuthEShiMin;
import com.garlator.dyrz.config.Constants;

/**
 * E市民登录页：登录后重定向到ESHIMEN_Redirect_Url时取出code提交认证
 */
public class EShiMinActivity extends DYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuthType = Constants.auth_type_eshimin;
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other address loads normally in the WebView; the redirect itself is never
                // loaded.
                if (!url.startsWith(Constants.ESHIMEN_Redirect_Url)) {
                    return false;
                }
                // Without a code parameter, getQueryParameter returns null, which is concatenated
                // as the text "null".
                new AuthEShiMin().authEShiMin(EShiMinActivity.this, Uri.parse(url).getQueryParameter("code"));
                return true;
            }
        });
        // Replaces the LinearLayout the base class set as content.
        setContentView(webView);
        webView.loadUrl(Constants.ESHIMEN_Auth_Url + "?app_key=" + Constants.ESHIMIN_APP_KEY
                + "&response_type=code&redirect_uri=" + Uri.encode(Constants.ESHIMEN_Redirect_Url));
    }
}

package com.quavodex.checkout;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * PayPal step of the checkout: shows the PayPal page given in the extra "paypal_redirect_url".
 * When PayPal sends the payer back with a PayerID (the payer approved), the result is RESULT_OK;
 * leaving the page otherwise answers RESULT_CANCELED.
 */
public class paymentStep extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                // Any URL carrying a PayerID parameter counts as approval: it is not loaded, and
                // the activity finishes with RESULT_OK.
                if (uri.getQueryParameter("PayerID") != null) {
                    // Without this call the result stays Activity's default, RESULT_CANCELED,
                    // which is what leaving with back answers.
                    setResult(RESULT_OK);
                    finish();
                    return true;
                }
                // Every other URL loads in this WebView, so PayPal's pages stay inside the
                // activity.
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("paypal_redirect_url"));
    }
}

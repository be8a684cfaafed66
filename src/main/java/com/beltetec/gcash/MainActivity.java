/*
 * Hosts the app in a full-screen WebView built in code, with JavaScript and multiple windows
 * enabled. A bridge object is exposed to page scripts under the name "android". The page loaded is
 * whatever getUrl returns, so a subclass can reuse the whole setup by overriding only that method.
 * The bridge is kept in a field because QR scan results come back through onActivityResult and are
 * handed to it to pass into the page.
 */
package com.beltetec.gcash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.beltetec.gcash.common.Constants;
import com.beltetec.gcash.common.CustomJavaScript;
import com.beltetec.gcash.common.MyWebChromClient;
import com.beltetec.gcash.common.MyWebViewClient;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class MainActivity extends Activity {
    /**
     * Assigned in onCreate. onActivityResult uses it and relies on onCreate having run.
     */
    CustomJavaScript customJavaScript;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.setWebChromeClient(new MyWebChromClient(this, this));
        customJavaScript = new CustomJavaScript(this, this, webView);
        // The interface is registered before loadUrl so that it already exists when the first page
        // loads.
        webView.addJavascriptInterface(customJavaScript, "android");
        setContentView(webView);
        webView.loadUrl(getUrl());
    }

    /**
     * The default start page. Action overrides this to load the "url" extra from its launch intent
     * instead.
     */
    protected String getUrl() {
        return Constants.APP_URL;
    }

    /**
     * QR리더 결과를 웹으로 전달
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A cancelled scan produces null contents, so nothing is sent to the page. The tests
        // assert that a cancel leaves the last loaded URL unchanged.
        if (result != null && result.getContents() != null) {
            customJavaScript.getQrCode(result.getContents());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

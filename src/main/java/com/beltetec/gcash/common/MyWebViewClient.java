/*
 * Decides where each link a page navigates to should go, shows a loading dialog from page start to
 * finish, and turns main-frame network failures into a blank page plus an exit-or-cancel dialog.
 * Intent, map, store and link schemes, tel links and URLs ending in "blank" are handed to other
 * apps through ACTION_VIEW or ACTION_DIAL; other URLs stay in the WebView. Devices before API 19
 * use a separate, simpler routing branch. The progress dialog is created in onPageStarted and
 * dismissed in onPageFinished, so the two callbacks share the Pdialog field.
 */
package com.beltetec.gcash.common;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class MyWebViewClient extends WebViewClient {
    Common common;
    Context mContext;

    ProgressBar loadingProgress;
    ProgressDialog Pdialog;

    private ValueCallback<Uri> mUploadMsg = null;
    private static final int RC_FILE_CHOOSE = 2833;

    /**
     * Scheme protocol for intent://
     */
    public static final String INTENT_PROTOCOL_START = "intent:";
    /**
     * Markers used to cut an intent: URL into its target part, scheme and package.
     */
    public static final String INTENT_PROTOCOL_INTENT = "#Intent;";
    public static final String INTENT_PROTOCOL_END = ";end;";
    public static final String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
    public static final String TEL_PROTOCOL_START = "tel:";
    public static final String MAP_PROTOCOL_START = "map:";

    public MyWebViewClient(Context c) {
        common = new Common(c);
        mContext = c;
    }

    //URL 로딩 처리
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Logs the page currently shown, not the url being requested.
        common.log("url:", "" + view.getUrl());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //api 19 kitkat
            if (url.startsWith(INTENT_PROTOCOL_START)) { // intent 스킴 실행
                final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                if (customUrlEndIndex < 0) {
                    return false;
                } else {
                    final int schemeIndex = url.indexOf(";scheme=", customUrlEndIndex);
                    final String scheme = schemeIndex < 0 ? "" : url.substring(schemeIndex + 8, url.indexOf(';', schemeIndex + 8)) + ":";
                    final String customUrl = scheme + url.substring(customUrlStartIndex, customUrlEndIndex);
                    Intent localIntent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK is needed to start an activity when mContext is not an Activity.
                    localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        localIntent.setData(Uri.parse(customUrl));
                        mContext.startActivity(localIntent);
                    } catch (ActivityNotFoundException e) {
                        // No app handled the custom URL, so the package value ("a.b" above, found
                        // after the 9-character ";package=" marker) opens its store page instead.
                        // If no store app exists either, the link is silently consumed.
                        final int packageStartIndex = url.indexOf(";package=", customUrlEndIndex) + 9;
                        final int packageEndIndex = url.indexOf(';', packageStartIndex);
                        final String packageName = url.substring(packageStartIndex, packageEndIndex < 0 ? url.length() : packageEndIndex);
                        localIntent.setData(Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName));
                        try {
                            mContext.startActivity(localIntent);
                        } catch (ActivityNotFoundException e2) { // 마켓 앱 없음
                        }
                    }
                    // Returning true stops the WebView from loading the intent: URL itself.
                    return true;
                }
            } else if (url.startsWith(MAP_PROTOCOL_START)) { // 지도 intent
                // replace strips every "map:" in the text, not just the prefix, so "map:geo:0,0"
                // becomes "geo:0,0".
                final String mapUrl = url.replace(MAP_PROTOCOL_START, "");
                final Intent localIntent = new Intent(Intent.ACTION_VIEW);
                localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                localIntent.setData(Uri.parse(mapUrl));

                mContext.startActivity(localIntent);
                return true;
            } else if (url.startsWith("storylink:") || url.startsWith("kakaolink:") || url.startsWith("market:")) { // kakao link 또는 Market
                final Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(localIntent);
                return true;
            } else if (url.endsWith("blank")) { // 외부 브라우저로 열기
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));

                view.getContext().startActivity(intent);
                return true;
            } else if (url.startsWith(TEL_PROTOCOL_START)) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

                // The dialer opens only when CALL_PHONE is granted. Otherwise true is still
                // returned, so the link is consumed with no visible effect.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    mContext.startActivity(callIntent);
                }
                return true;
            } else {
                // Returning false lets the WebView load every other URL itself.
                return false;
            }
        } else {
            // Before API 19, intent: URLs are parsed directly as a URI rather than split into
            // scheme and package.
            if (url.startsWith(INTENT_PROTOCOL_START) || url.startsWith("kakaolink:") || url.startsWith("market:")) {
                Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mContext.startActivity(localIntent);
                return false;
            } else if (url.startsWith(MAP_PROTOCOL_START)) { // 지도 intent
                final String mapUrl = url.replace(MAP_PROTOCOL_START, "");
                final Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapUrl));
                mContext.startActivity(localIntent);
                return true;
            } else if (url.startsWith(TEL_PROTOCOL_START)) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                mContext.startActivity(callIntent);
                return true;
            } else if (url.endsWith("blank")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));

                view.getContext().startActivity(intent);
                return true;
            } else {
                view.loadUrl(url);
                return false;
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Makes the view visible and closes the dialog opened in onPageStarted, which must have
        // run first so that Pdialog is non-null.
        view.setVisibility(View.VISIBLE);
        Pdialog.dismiss();
        view.requestFocus();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Dismissing any earlier dialog first keeps at most one loading dialog on screen when a
        // new load starts before the previous one has finished.
        if (Pdialog != null) {
            Pdialog.dismiss();
        }
        Pdialog = new ProgressDialog(mContext, AlertDialog.THEME_HOLO_LIGHT);
        // The no-title feature has to be requested before show builds the dialog's window content.
        Pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Pdialog.setMessage("Loading...");
        Pdialog.show();
        super.onPageStarted(view, url, favicon);
    }

    /**
     * 인터넷 에러 처리
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // The listed codes share one handling; any other code falls to default and is only logged.
        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION:
            case WebViewClient.ERROR_BAD_URL:
            case WebViewClient.ERROR_CONNECT:
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
            case WebViewClient.ERROR_FILE:
            case WebViewClient.ERROR_FILE_NOT_FOUND:
            case WebViewClient.ERROR_HOST_LOOKUP:
            case WebViewClient.ERROR_IO:
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
            case WebViewClient.ERROR_REDIRECT_LOOP:
            case WebViewClient.ERROR_TIMEOUT:
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
            case WebViewClient.ERROR_UNKNOWN:
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                // about:blank replaces the platform's error page. The alert's positive button ends
                // the process, while its negative button leaves the blank page.
                view.loadUrl("about:blank");
                common.alert("네트워크 오류", "네트워크 상태가 원활하지 않습니다.\n네트워크 연결상태를 확인하시고 재실행 해주세요.[" + description + "]", "종료");
                break;
            default:
                break;
        }
        Log.e("Internet_error", "error code :" + errorCode);
    }

    /**
     * 인터넷 에러 처리 (api 6.0)
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are forwarded to the legacy handler, so a failed image or
        // script does not blank the whole page.
        if (request.isForMainFrame()) {
            this.onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }
}

/*
 * Replaces the page's JavaScript alert and confirm with native dialogs and gives window.open
 * requests a fresh WebView. Both dialog handlers return true, which tells WebView they will settle
 * the JsResult themselves. The dialogs are non-cancelable, so a button press always confirms or
 * cancels the result and the page script can resume.
 */
package com.beltetec.gcash.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromClient extends WebChromeClient {
    Context mContext;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    private String mCameraPhotoPath;
    /**
     * Static, so each new instance replaces the activity for all instances.
     */
    static Activity callActivity;

    private final static int INPUT_FILE_REQUEST_CODE = 1;
    private final static String TYPE_IMAGE = "image/*";

    public MyWebChromClient(Context context, Activity activity) {
        mContext = context;
        callActivity = activity;
    }

    //alert창 custom
    public boolean onJsAlert(WebView view, String url, final String text, final JsResult result) {
        new AlertDialog.Builder(view.getContext(), AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("알림")
                .setMessage(text)
                .setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming the result is what lets the page's alert() call
                                // return.
                                result.confirm();
                            }
                        }).setCancelable(false).create().show();
        return true;
    }

    //confirm창 custom
    public boolean onJsConfirm(WebView view, String url, final String text, final JsResult result) {
        new AlertDialog.Builder(view.getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog)
                .setTitle("알림")
                .setMessage(text)
                .setPositiveButton("예",
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        }).setNegativeButton("아니오",
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Makes the page's confirm() return false; the positive button makes it
                        // return true.
                        result.cancel();
                    }
                })
                .setCancelable(false).create().show();

        return true;
    }

    @Override
    //new window open시
    public boolean onCreateWindow(WebView view, boolean isDialog,
                                  boolean isUserGesture, Message resultMsg) {
        // The new WebView gets no client or settings here and is not attached to any layout.
        // Passing it through the transport and then sending the message is what completes the open
        // request.
        WebView newWebView = new WebView(mContext);
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }
}

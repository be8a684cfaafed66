/*
 * Methods exposed to a WebView page's JavaScript: start a ZXing QR scan, push a scanned value back
 * into the page, open the Action screen for a URL, and report location. The constructor overwrites
 * the static context, activity and Common, so the most recently built instance's values serve
 * every caller. getGpsInfo casts context to Activity, so the context passed in must be one.
 */
package com.beltetec.gcash.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.beltetec.gcash.Action;
import com.beltetec.gcash.EmptyActivity;
import com.beltetec.gcash.GpsInfo;

import org.json.JSONObject;

public class CustomJavaScript {
    public static Common common;
    public static Context context;
    static Activity callActivity;
    private WebView mWebView;
    public static String token;
    private IntentIntegrator qrScan;
    private static GpsInfo gps;
    /**
     * Request code sent with the location permission request, so the permission result can be
     * matched to it.
     */
    public static final int PERMISSIONS_MULTIPLE_REQUEST = 123;

    public CustomJavaScript(Context c, Activity a, WebView wv) {
        context = c;
        callActivity = a;
        mWebView = wv;
        common = new Common(context);
    }

    /**
     * QR코드 실행
     */
    @JavascriptInterface
    public void qrCode() {
        qrScan = new IntentIntegrator(callActivity);
        // EmptyActivity replaces the library's default capture screen. The scan result is
        // delivered as an activity result to callActivity.
        qrScan.setCaptureActivity(EmptyActivity.class);
        qrScan.setOrientationLocked(false);
        qrScan.setBeepEnabled(false);
        qrScan.initiateScan();
    }

    /***
     * QR리더 조회값을 웹으로 전송
     * @param str
     */
    @JavascriptInterface
    public void getQrCode(String str) {
        // 값을 JS 문자열 리터럴로 안전하게 인용
        mWebView.loadUrl("javascript:setqrCode(" + JSONObject.quote(str) + ")");
    }

    /***
     * 전달된 url로 Action 화면 실행
     * @param str
     */
    @JavascriptInterface
    public void action(String str) {
        Intent intent = new Intent(context, Action.class);
        intent.putExtra("url", str);
        callActivity.startActivity(intent);
    }

    /**
     * gpsInfo 조회
     */
    @JavascriptInterface
    public static String getGpsInfo() {
        // Returns "lat-lon", the string "null" when GpsInfo has no fix, or "" whenever permission
        // is missing. The separator is a hyphen, so signed values give strings such as
        // "-33.9-151.2" or "37.5--122.4", and the page must parse the signs with that in mind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                gps = new GpsInfo(context);
                if (gps.isGetLocation()) {
                    return gps.getLatitude() + "-" + gps.getLongitude();
                } else {
                    return "null";
                }
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String msg = "사용자가 다시 보지 않기에 체크하고, 권한 설정을 거절하였습니다.";
                common.showToastLong(msg);
            }
            ActivityCompat.requestPermissions((Activity)context, new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, PERMISSIONS_MULTIPLE_REQUEST);
        } else {
            gps = new GpsInfo(context);
            if (gps.isGetLocation()) {
                return gps.getLatitude() + "-" + gps.getLongitude();
            }
        }
        return "";
    }

    /***
     * GPS 설정 안내 창 표시
     */
    @JavascriptInterface
    public void showSettingsAlert() {
        // Uses the GpsInfo created by the last getGpsInfo call, so that call must have run first.
        gps.showSettingsAlert();
    }
}

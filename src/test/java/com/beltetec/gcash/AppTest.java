/*
 * Robolectric tests that boot the app through its manifest launcher entry and check the whole path
 * a page takes. They cover WebView setup, opening a URL in Action, the QR scan round trip, and the
 * location answers the bridge returns. The static helpers are shared with the other test classes.
 * They dig the WebView out of an activity's content view, then its shadow, then the bridge
 * registered under "android".
 */
package com.beltetec.gcash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beltetec.gcash.common.Constants;
import com.beltetec.gcash.common.CustomJavaScript;
import com.beltetec.gcash.common.MyWebChromClient;
import com.beltetec.gcash.common.MyWebViewClient;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** 매니페스트의 런처 인텐트가 가리키는 화면을 시작한다 */
    static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, launch).setup().get();
    }

    static WebView webView(Activity activity) {
        // MainActivity passes the WebView itself to setContentView, so it is the only child of the
        // content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static ShadowWebView web(Activity activity) {
        return shadowOf(webView(activity));
    }

    static CustomJavaScript bridge(Activity activity) {
        return (CustomJavaScript) web(activity).getJavascriptInterface("android");
    }

    @Test
    public void startLoadsAppUrlWithClientsAndBridge() throws Exception {
        Activity main = start();
        ShadowWebView web = web(main);
        assertEquals(Constants.APP_URL, web.getLastLoadedUrl());
        assertTrue(webView(main).getSettings().getJavaScriptEnabled());
        assertTrue(web.getWebViewClient() instanceof MyWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof MyWebChromClient);
        assertNotNull(bridge(main));
        System.out.println("started " + main.getClass().getName() + ": " + web.getLastLoadedUrl());
    }

    @Test
    public void actionOpensTheGivenUrl() throws Exception {
        Activity main = start();
        // The bridge starts Action with an intent carrying the URL. The test then builds Action
        // from that exact intent to prove the URL arrives through the extra.
        bridge(main).action("http://localhost/event");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Action.class.getName(), intent.getComponent().getClassName());
        Activity action = Robolectric.buildActivity(Action.class, intent).setup().get();
        assertEquals("http://localhost/event", web(action).getLastLoadedUrl());
        assertNotNull(bridge(action));
    }

    @Test
    public void qrCodeScanResultReachesThePageUnlessCancelled() throws Exception {
        Activity main = start();
        // The scan is started for a result with EmptyActivity as its target. The results are then
        // fed back to MainActivity by hand.
        bridge(main).qrCode();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EmptyActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(EmptyActivity.class, scan.intent).setup().get();
        assertNotNull(capture.findViewById(com.google.zxing.client.android.R.id.zxing_barcode_scanner));
        // A cancel carries no data. The page must therefore still show APP_URL, because no script
        // URL was loaded.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Constants.APP_URL, web(main).getLastLoadedUrl());

        // The scanned text reaches the page as a javascript: URL calling setqrCode. For example,
        // "A-100" becomes javascript:setqrCode("A-100").
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "A-100"));
        assertEquals("javascript:setqrCode(\"A-100\")", web(main).getLastLoadedUrl());
        // Embedded quotes are backslash-escaped inside the JavaScript string literal, so say "hi"
        // arrives as say \"hi\".
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "say \"hi\""));
        assertEquals("javascript:setqrCode(\"say \\\"hi\\\"\")", web(main).getLastLoadedUrl());
    }

    @Test
    public void gpsInfoAsksForPermissionWhenNotGranted() throws Exception {
        Activity main = start();
        // Without a location permission, the bridge returns an empty string and asks for both fine
        // and coarse location under its own request code.
        assertEquals("", bridge(main).getGpsInfo());
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(CustomJavaScript.PERMISSIONS_MULTIPLE_REQUEST, request.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION }, request.requestedPermissions);
    }

    @Test
    public void gpsInfoGivesTheLocation() throws Exception {
        // The permission and provider state are set before the activity starts, so the lookup sees
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(37.5);
        location.setLongitude(127.25);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Only the network provider gets a cached fix. The result is latitude and longitude joined
        // by "-", so 37.5 and 127.25 give "37.5-127.25".
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        assertEquals("37.5-127.25", bridge(start()).getGpsInfo());
    }

    @Test
    public void gpsOffGivesNullAndSettingsAlertLeadsToSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // With location turned off, neither provider is enabled, and the bridge answers with the
        // text "null" rather than an empty string.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        Activity main = start();
        assertEquals("null", bridge(main).getGpsInfo());
        bridge(main).showSettingsAlert();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the posted click handler run before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }
}

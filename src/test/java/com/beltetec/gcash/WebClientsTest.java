/*
 * Robolectric tests for the web client and chrome client that MainActivity attaches to its
 * WebView. They call the client callbacks directly. The URL routing checks use whether
 * shouldOverrideUrlLoading claims a URL and which activity, if any, it starts. Other tests check
 * the loading dialog, network error handling, JavaScript alert and confirm dialogs, and popup
 * windows. Each test calls open() first, so the activity, view and client fields are set.
 */
package com.beltetec.gcash;

import static com.beltetec.gcash.AppTest.start;
import static com.beltetec.gcash.AppTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {
    Activity main;
    WebView view;
    WebViewClient client;

    void open() throws Exception {
        main = start();
        view = webView(main);
        client = shadowOf(view).getWebViewClient();
    }

    /**
     * Asserts whether the client claims the URL, then returns the next activity started through
     * the application. The result is null when the URL started nothing.
     */
    Intent route(String url, boolean handled) {
        assertEquals(handled, client.shouldOverrideUrlLoading(view, url));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void intentLinkOpensTheAppElseThePlayStore() throws Exception {
        open();
        // With activity checking on, starting an intent that nothing resolves fails. So only
        // intents that were given resolve info can succeed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.pay";
        app.activityInfo.name = "Pay";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pay")), app);
        String link = "intent://open#Intent;scheme=pay;package=com.example.pay;end";
        assertEquals("market://details?id=com.example.pay", route(link, true).getDataString());
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pay://open")), app);
        assertEquals("pay://open", route(link, true).getDataString());
        // An intent: URL without an "#Intent;" section is not claimed and starts nothing.
        assertNull(route("intent:pay://open", false));
    }

    @Test
    public void outsideLinksLeaveTheWebView() throws Exception {
        open();
        // The "map:" prefix is stripped, and the rest is opened as a view intent, for example
        // geo:37.5,127.0.
        assertEquals("geo:37.5,127.0", route("map:geo:37.5,127.0", true).getDataString());
        for (String link : new String[] { "market://details?id=a", "kakaolink://send", "storylink://post" }) {
            assertEquals(link, route(link, true).getDataString());
        }
        // A link with target=_blank leaves the WebView as a browsable intent. The same page
        // without it stays inside, with false returned and nothing started.
        assertTrue(route("http://localhost/page?target=_blank", true).hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(route("http://localhost/page", false));
    }

    @Test
    public void telDialsOnlyWithPermission() throws Exception {
        open();
        // Without CALL_PHONE the tel: link is still claimed, so the WebView won't load it, but no
        // activity starts. With the permission granted, it opens the dialer.
        assertNull(route("tel:0212345678", true));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals(Intent.ACTION_DIAL, route("tel:0212345678", true).getAction());
    }

    @Test
    public void loadingDialogWhileThePageLoads() throws Exception {
        open();
        // onPageStarted shows a "Loading..." progress dialog, and onPageFinished dismisses that
        // same dialog.
        client.onPageStarted(view, "http://localhost/", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading...", shadowOf((android.app.ProgressDialog) dialog).getMessage());
        client.onPageFinished(view, "http://localhost/");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void networkErrorShowsAlertOnBlankPage() throws Exception {
        open();
        // The older error callback with an unsafe-resource code shows no alert.
        client.onReceivedError(view, WebViewClient.ERROR_UNSAFE_RESOURCE, "unsafe", "http://localhost/");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        };
        // The request-based callback ignores errors from subframes. Only a main-frame error blanks
        // the page to about:blank and shows the "네트워크 오류" alert, which ends with the error
        // description in brackets.
        client.onReceivedError(view, request(false), error);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        client.onReceivedError(view, request(true), error);
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("네트워크 오류", alert.getTitle());
        assertTrue(alert.getMessage().toString().endsWith("[no host]"));
    }

    /**
     * The proxy answers isForMainFrame with the flag, and answers any other method with a fixed
     * Uri.
     */
    WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { WebResourceRequest.class },
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse("http://localhost/"));
    }

    @Test
    public void pageAlertAndConfirmAnswerTheirResult() throws Exception {
        open();
        boolean[] confirmed = new boolean[1];
        // The JsResult reports through the lambda, so pressing the positive button of the alert
        // must confirm it with a true result.
        shadowOf(view).getWebChromeClient().onJsAlert(view, "", "안내", new JsResult(r -> confirmed[0] = r.getResult()));
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(confirmed[0]);
        // A null receiver is enough here, because the shadow records the cancel from the negative
        // button.
        JsResult result = new JsResult(null);
        shadowOf(view).getWebChromeClient().onJsConfirm(view, "", "삭제할까요?", result);
        assertEquals("삭제할까요?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(result).wasCancelled());
    }

    /**
     * Idling the main looper lets the button's click handler run before the test checks its
     * effects.
     */
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void windowOpenGetsANewWebView() throws Exception {
        open();
        // The transport travels in the message's obj. onCreateWindow must put a new WebView into
        // it and return true to accept the popup.
        WebView.WebViewTransport transport = view.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(view).getWebChromeClient().onCreateWindow(view, false, true, message));
        assertNotNull(transport.getWebView());
    }
}

/*
 * Robolectric tests for the static and instance helpers in Common. They cover connectivity checks,
 * the "Info" preferences file, alert, confirm and toast display, cookie lookup, URL and Base64
 * encoding, recursive cache clearing, and reading an app version over HTTP. The version test
 * serves JSON from a local HTTP server on an ephemeral port, and points Constants.APP_DATA_URL at
 * it.
 */
package com.beltetec.gcash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.beltetec.gcash.common.Common;
import com.beltetec.gcash.common.Constants;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void internetConnectedFollowsMobileAndWifi() {
        // The default Robolectric connectivity state counts as connected. Clearing both the mobile
        // and the Wi-Fi network info makes the check report false, so either one is enough for
        // true.
        assertTrue(Common.isInternetConnected(app));
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(Common.isInternetConnected(app));
    }

    @Test
    public void gcmIdIsSavedThenCleared() {
        assertTrue(Common.setGCMIDPreference(app, "reg-1"));
        // The ID is stored in the private preferences file "Info" under the key "GCM_ID".
        // clearPreference removes it again.
        assertEquals("reg-1", app.getSharedPreferences("Info", Context.MODE_PRIVATE).getString("GCM_ID", null));
        assertTrue(Common.clearPreference(app));
        assertFalse(app.getSharedPreferences("Info", Context.MODE_PRIVATE).contains("GCM_ID"));
    }

    @Test
    public void dialogsAndToasts() throws Exception {
        // Dialogs need an activity context, so Common is built from a started activity rather than
        // from the application.
        Common common = new Common(AppTest.start());
        common.alert("제목", "내용", "종료");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("내용", shadowOf(alert).getMessage());
        assertEquals("종료", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // alert adds a negative "취소" button next to the caller's positive label.
        assertEquals("취소", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        common.confirm("제목", "확인 내용", "확인");
        assertEquals("확인", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText());
        common.showToastLong("긴 안내");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        Common.errorMsg(app, "오류");
        assertEquals("오류", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void webCookieValue() {
        assertEquals("abc", Common.getWebCookie("lang=ko; sid=abc", "sid"));
        // A missing name, an empty value and a null cookie header all return "" rather than null.
        assertEquals("", Common.getWebCookie("lang=ko", "sid"));
        assertEquals("", Common.getWebCookie("sid=; lang=ko", "sid"));
        assertEquals("", Common.getWebCookie(null, "sid"));
    }

    @Test
    public void urlAndBase64RoundTrips() {
        // This is form-style encoding: the space becomes "+", "&" becomes %26, and non-ASCII text
        // becomes percent-escaped UTF-8 bytes.
        assertEquals("%EC%A7%80%EA%B0%91+a%26b", Common.getEncodeStr("지갑 a&b"));
        assertEquals("지갑 a&b", Common.getDecodeStr(Common.getEncodeStr("지갑 a&b")));
        // The expected encoded text ends with a newline, and decoding that exact text returns the
        // input.
        assertEquals("7KeA6rCR\n", Common.getBase64encode("지갑"));
        assertEquals("지갑", Common.getBase64decode("7KeA6rCR\n"));
    }

    @Test
    public void clearCacheDeletesNestedFiles() throws Exception {
        File nested = new File(app.getCacheDir(), "a/b");
        assertTrue(nested.mkdirs());
        File top = new File(app.getCacheDir(), "top.txt");
        File deep = new File(nested, "deep.txt");
        assertTrue(top.createNewFile() && deep.createNewFile());
        // A null first argument is accepted. Files two directories down are deleted too, so the
        // clearing walks into subdirectories.
        Common.clearCache(null, app);
        assertFalse(top.exists() || deep.exists());
    }

    @Test
    public void appNewVersionFromAppData() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app_info.php", exchange -> {
            byte[] body = "{\"list\":{\"version\":\"1.2.3\"}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // APP_DATA_URL is a static field, so assigning it redirects every later version lookup in
        // this JVM to this server.
        Constants.APP_DATA_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/app_info.php";
        try {
            assertEquals("1.2.3", Common.getAppNewVersion(app, true));
        } finally {
            server.stop(0);
        }
        // Once the server has stopped, the same URL fails, and the lookup returns "" instead of
        // throwing.
        assertEquals("", Common.getAppNewVersion(app, true));
    }
}

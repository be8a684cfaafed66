/*
 * Static helpers shared across the app: a connectivity check, a private preferences file named
 * "Info" holding GCM_ID, cookie-string lookup, URL and Base64 conversion, recursive cache
 * emptying, debug logging and a fetch of the newest app version from the server's JSON endpoint.
 * The dialog and toast helpers are instance methods because they need the Context stored by the
 * constructor, so build an instance with a context that can show windows before calling them.
 * deviceId and phoneNum are static, so every caller shares one value of each.
 */
package com.beltetec.gcash.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Common {
    public static String deviceId;
    public static String phoneNum;

    Context context;

    public Common(Context cx) {
        context = cx;
    }

    /**
     * 네트워크 연결 체크
     */
    public static boolean isInternetConnected(Context context) {
        boolean flag;

        try {
            // Only the mobile and Wi-Fi network types are checked. Any exception here, such as a
            // missing network-state permission, falls to the catch and reports no connection.
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            final NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            flag = false;

            if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) {
                flag = true;
            }

        } catch (Exception e) {
            flag = false;
        }

        return flag;
    }

    /**
     * GCM ID 저장
     */
    public static boolean setGCMIDPreference(Context context, String regID) {
        boolean result = false;
        try {
            // This is the same "Info" file that clearPreference wipes, so clearing also drops the
            // stored registration id.
            SharedPreferences appPrefs = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            prefsEditor.putString("GCM_ID", regID);
            // commit writes synchronously. The result becomes true once commit returns without
            // throwing; commit's own return value is not read.
            prefsEditor.commit();
            result = true;

        } catch (Exception e) {
        }

        return result;
    }

    public static boolean clearPreference(Context context) {
        boolean result = false;
        try {
            SharedPreferences appPrefs = context.getSharedPreferences("Info", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = appPrefs.edit();
            prefsEditor.clear();
            prefsEditor.commit();
            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * 커스텀 Alert Dialog
     */
    public void alert(String header, String message, String nbtn) {
        // The dialog is not cancelable, so the user must pick a button. The positive button ends
        // the whole process through System.exit, and the negative one only closes the dialog.
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(header).setMessage(message).setCancelable(false).setPositiveButton("종료", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.exit(0);
            }
        }).setNegativeButton("취소", null).show();
    }

    /**
     * 커스텀 간이 Alert Dialog
     */
    public void confirm(String header, String message, String nbtn) {
        // Single-button variant: the dialog can only be left through the button, and that button
        // also terminates the process.
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setTitle(header).setMessage(message).setCancelable(false).setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                System.exit(0);
            }
        }).show();
    }

    public static void errorMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /***
     * 쿠키 값 한개 가져오기
     */
    public static String getWebCookie(String cookie, String keyName) {
        String result = "";

        if (null != cookie) {
            try {
                // Pairs are split on ';' and then on the first '=' only, so "a=b=c" yields the
                // value "b=c". For "sid=1; lang=ko" with key "lang", the trimmed segment "lang=ko"
                // gives "ko".
                String[] cookies = cookie.split(";");

                for (int i = 0; i < cookies.length; i++) {
                    String[] keyValue = cookies[i].trim().split("=", 2);

                    // The key is compared first, so a segment without '=' throws only when its key
                    // matches. In that case the exception is logged and any value found earlier is
                    // returned. Empty values are skipped, and a later duplicate key overwrites an
                    // earlier one.
                    if (keyValue[0].trim().equals(keyName) && !"".equals(keyValue[1])) {
                        result = keyValue[1];
                    }
                }

            } catch (ArrayIndexOutOfBoundsException ae) {
                log("Utils", "[getWebCookie-ArrayIndexOutOfBoundsException]:" + ae.getMessage());

            } catch (Exception e) {
                log("Utils", "[getWebCookie-Exception]:" + e.getMessage());
            }
        }

        return result;
    }

    /**
     * UTF8 인코딩
     */
    public static String getEncodeStr(String param) {
        String result = "";
        try {
            // Uses form encoding, so a space becomes '+'. An unsupported charset leaves the empty
            // string.
            result = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * UTF8 디코딩
     */
    public static String getDecodeStr(String param) {
        String result = "";
        try {
            // Reverses getEncodeStr and turns '+' back into a space. On failure it returns the
            // empty string.
            result = URLDecoder.decode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Base64 인코딩
     */
    public static String getBase64encode(String param) {
        // The bytes come from the platform default charset. The DEFAULT flag wraps the output into
        // lines of at most 76 characters and ends it with a newline.
        return Base64.encodeToString(param.getBytes(), Base64.DEFAULT);
    }

    /**
     * Base64 디코딩
     */
    public static String getBase64decode(String param) {
        return new String(Base64.decode(param, Base64.DEFAULT));
    }

    /**
     * 캐시 디렉터리 파일 삭제 (하위 디렉터리 포함)
     */
    public static void clearCache(File dir, Context context) {
        // A null dir means start at the app's cache directory; each recursive call passes a
        // subdirectory instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }

        if (dir == null) {
            return;
        }

        // Files are deleted at every depth, but the directories themselves are kept, so the tree
        // is emptied rather than removed. If listFiles returns null, the resulting exception is
        // swallowed and nothing is deleted at that level.
        File[] children = dir.listFiles();
        try {
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    clearCache(children[i], context);
                } else {
                    children[i].delete();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 로그
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Toast message
     */
    public void showToastShort(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToastLong(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static String getAppNewVersion(Context context, boolean isCheck) {
        String new_version = "";
        String url = Constants.APP_DATA_URL;

        // This is a blocking network read on the calling thread. On the UI thread Android raises
        // NetworkOnMainThreadException, which the catch turns into an empty result, so call it
        // from a background thread.
        try (InputStream is = new URL(url).openStream()) {
            if (is != null) {
                StringBuffer strBuf = new StringBuffer();
                // The body is read in 4096-byte chunks, and each chunk is decoded with the default
                // charset before it is appended.
                byte[] bs = new byte[1024 * 4];
                int size = 0;
                while ((size = is.read(bs)) != -1) {
                    strBuf.append(new String(bs, 0, size));
                }
                String response = strBuf.toString();
                JSONObject json = new JSONObject(response);
                log("getAppNewVersion", "[DATA response]:" + json.toString());
                // Expects a body shaped like {"list":{"version":"1.2.0"}}. A missing key or
                // invalid JSON ends in the catch and returns "".
                JSONObject list = json.getJSONObject("list");
                new_version = list.getString("version");
            }
        } catch (Exception e) {
            e.printStackTrace();
            log("getAppNewVersion", "[Exception]:" + e.getMessage());
        }

        return new_version;
    }
}

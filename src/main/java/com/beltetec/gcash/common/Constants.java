/*
 * Mutable app-wide static settings. APP_DATA_URL is computed once at class load, so reassigning
 * APP_URL later leaves it unchanged.
 */
package com.beltetec.gcash.common;

public class Constants {
    public static String APP_URL = "http://www.app-site.example";
    public static String APP_DATA_URL = APP_URL+"/app_info.php";
    public static String APP_NAME = "G-CASH";
    public static String appGoogleUrl = "id=hcn.gcash";
    public static String newVersion = "1.0.0";
    public static String curVersion = "1.0.0";

    public static boolean isPermission = false;
}

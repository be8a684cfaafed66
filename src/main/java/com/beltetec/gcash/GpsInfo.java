/*
 * Looks up the device's last known location once, at construction, so callers can read latitude
 * and longitude or send the user to the location settings screen. The constructor tries the GPS
 * provider first and the network provider second, and it skips any provider that is disabled. The
 * field location stays null when both providers are disabled or neither has a cached fix.
 * isGetLocation reports that case, so callers must check it before calling getLatitude or
 * getLongitude.
 */
package com.beltetec.gcash;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsInfo {
    Context mContext;
    Location location;

    @SuppressLint("MissingPermission")
    public GpsInfo(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The null check makes the first enabled provider with a cached fix win. The network
        // provider is read only when GPS is disabled or has no last known location.
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (location == null && locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);
            }
        }
    }

    /**
     * False means neither provider gave a location. In that case both getters below would
     * dereference null.
     */
    public boolean isGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    /**
     * GPS 설정 안내 창
     */
    public void showSettingsAlert() {
        // The dialog needs mContext to be an activity-capable context, because both show() and the
        // settings launch on the positive button use it. The negative button passes a null
        // listener, so it only closes the dialog.
        new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle("GPS 설정").setMessage("위치 정보를 사용할 수 없습니다.\n설정 화면으로 이동하시겠습니까?").setPositiveButton("설정", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("취소", null).show();
    }
}

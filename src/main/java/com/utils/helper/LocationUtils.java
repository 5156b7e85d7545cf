/*
 * Tracks the device location for a MainActivity and forwards each fix to JavaScript through
 * Bridge.callbackJs. initLocation must run first, because the permission handler and the settings
 * dialog both use the stored activity. requestLocationInfo reads its options from a JSON string,
 * asks for location permission when none is held, and otherwise registers the shared listener with
 * the chosen provider. The JSON is kept so that handleRequestPermissionsResult can replay the
 * request after a grant. A refusal shows a settings dialog only when the saved request set
 * isForce.
 */
package com.utils.helper;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.selvitia.rummy.MainActivity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {

    public static final int RC_LOCATION = 10086;
    static MainActivity activity;
    static String TAG = "LocationUtils";
    public static boolean isForceGetLocation = false;
    /**
     * Last JSON passed to requestLocationInfo, replayed by handleRequestPermissionsResult once
     * permission is granted.
     */
    private static String jsonStr_requestLocation = "";
    public static LocationManager locationManager;
    public static String locationProvider;
    private static AlertDialog mPermissionLocationDialog;

    public static void initLocation(MainActivity mainActivity){
        activity = mainActivity;
    }

    public static void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, and a grant replays the saved request whatever
        // the requestCode is.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocationInfo(activity, jsonStr_requestLocation);
        }
        else if(requestCode == RC_LOCATION && isForceGetLocation){
            locationPermissionDialog();
        }
    }
    /**
     * Keys isRequestPermission, isForce, minTime and minDistance must all be present, or
     * getBoolean or getInt throws and the catch below ends the call silently. locationManager is
     * assigned before parsing, so it is set even then.
     */
    public static void requestLocationInfo(MainActivity activity, String jsonStr) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        jsonStr_requestLocation = jsonStr;
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            boolean isRequestPermission = jsonObject.getBoolean("isRequestPermission");
            isForceGetLocation = jsonObject.getBoolean("isForce");
            int minTime = jsonObject.getInt("minTime");
            int minDistance = jsonObject.getInt("minDistance");
            // Updates proceed when either fine or coarse permission is held.
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if(isRequestPermission){
                    // 申请定位权限
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, RC_LOCATION);
                }
                // Without permission nothing is registered here; a later grant re-enters through
                // handleRequestPermissionsResult.
                return;
            }
            //获取所有可用的位置提供器
            List<String> providers = locationManager.getProviders(true);
            //如果是GPS
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            }
            // This block runs after the first and overrides it, so network wins whenever it is
            // enabled. With both providers enabled, GPS is chosen above and then replaced by
            // network.
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationProvider = LocationManager.NETWORK_PROVIDER;
            } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationProvider = LocationManager.GPS_PROVIDER;
            } else {
                Log.e(TAG, "No location provider is available");
                return;
            }
            // 获取最后一次保留的坐标
            locationManager.getLastKnownLocation(locationProvider);
            // minTime is taken as seconds and converted to milliseconds, so minTime 5 gives 5000.
            // minDistance is passed unchanged, in metres.
            locationManager.requestLocationUpdates(locationProvider, minTime*1000, minDistance, mListener);
        } catch (JSONException e) {
            //noop
        }
    }


    /**
     * A single static listener is shared by every request, so stopLocationListener and
     * removeLocationListen can remove it by reference.
     */
    static LocationListener mListener = new LocationListener() {
        // 当坐标改变时触发此函数
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(TAG, "====LocationListener onProviderEnabled======" + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d(TAG, "====LocationListener onProviderDisabled======" + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(TAG, "====LocationListener onStatusChanged======" + provider + " " + status);
        }
    };


    private static void showLocation(Location location) {
        // Longitude comes first, then latitude, each as a quoted string. Longitude 77.5 and
        // latitude 12.9 give Bridge.locationUpdate("77.5","12.9");
        Bridge.callbackJs(String.format("Bridge.locationUpdate(\"%s\",\"%s\");", location.getLongitude()+"", location.getLatitude()+""));
    }

    /**
     * Keeps locationManager, so requestLocationUpdates can be called on it again later.
     */
    public static void stopLocationListener(){
        if(locationManager != null && mListener != null){
            locationManager.removeUpdates(mListener);
        }
    }

    /**
     * Unlike stopLocationListener, this also clears locationManager, so a later
     * stopLocationListener does nothing until requestLocationInfo runs again.
     */
    public static void removeLocationListen() {
        if(locationManager != null && mListener != null){
            locationManager.removeUpdates(mListener);
            locationManager = null;
        }
    }

    private static void locationPermissionDialog(){
        // The dialog is built once and cached, so later refusals show the same instance.
        if(mPermissionLocationDialog == null){
            mPermissionLocationDialog = new AlertDialog.Builder(activity)
                    .setTitle("Tips")
                    .setMessage("In order to prevent cheating and the fairness of the game, please go to Settings to enable location permissions")
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            cancelPermissionDialog();
                        }
                    }).setPositiveButton("confirm", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelPermissionDialog();
                            goToAppLocationSetting();
                        }
                    }).create();
        }

        mPermissionLocationDialog.show();
    }
    private static void cancelPermissionDialog()
    {
        // Cancelling only hides the dialog; the cached reference stays for the next show.
        mPermissionLocationDialog.cancel();
    }

    // 前往系统位置信息设置
    private static void goToAppLocationSetting(){
        //ACTION_LOCATION_SOURCE_SETTINGS
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Added before starting the settings screen from the stored activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

/*
 * Static entry points through which the Cocos2d-x script side reaches native code, plus the way
 * back: callbackJs and onNetworkChanged evaluate script strings on the GL thread. Every method
 * goes through the single MainActivity stored by setContext, which must be called first or the
 * activity dereference throws. Calls that show UI, start intents or hand work to helper classes
 * are posted to the UI thread and return at once. Getters return values cached in Config or
 * computed on the spot. Results of asynchronous work, such as invite links, chosen dates or
 * download progress, come back later as script calls rather than return values.
 */
package com.utils.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.selvitia.rummy.Config;
import com.selvitia.rummy.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Bridge {
    static String TAG = "Bridge";

    /**
     * The one activity every method uses; set by setContext and read again inside the UI-thread
     * runnables when they run.
     */
    static MainActivity activity;

    public static void setContext(MainActivity activity) {
        Bridge.activity = activity;
    }

    /**
     * param must be a complete script statement. It is queued to the GL thread, where the
     * Cocos2d-x JavaScript engine evaluates it, so it runs after this method has returned.
     */
    public static void callbackJs(final String param) {
        Log.i(TAG, "==========" + param);
        activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(param);
            }
        });
    }

    /**
     * Runs the activity's login on the UI thread; this method returns before that work starts.
     */
    public static void sdkLogin(final String loginType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.sdkLogin(loginType);
            }
        });
    }

    public static void sdkSwitchAccount() {
        Log.i(TAG, "========= sdkSwitchAccount =========");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.gameSwitchAccount();
            }
        });
    }

    /**
     * Like the other forwarding methods here, this passes the raw string unchanged to the helper
     * on the UI thread, and any parsing happens in the helper.
     */
    public static void shareToFacebook(final String jsonStr) {
        Log.e(TAG, "========= shareLink =========" + jsonStr);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FbUtils.shareToFacebook(jsonStr);
            }
        });
    }

    public static void shareToWhatsapp(final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FbUtils.shareToWhatsapp(content);
            }
        });
    }

    public static void shareToApp(final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FbUtils.shareToApp(content);
            }
        });
    }
    public static void chatInWhatsApp(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FbUtils.chatInWhatsApp(url);
            }
        });
    }

    public static void getPhonePhoto(final String jsonStr) {
        Log.e(TAG, "========= getPhonePhoto =========" + jsonStr);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageCropUtils.getPhonePhoto(jsonStr);
            }
        });
    }

    /**
     * Hops to the UI thread before logging. jsonData is passed unchanged, so a blank string still
     * means an event without values.
     */
    public static void afLogEvent(final String eventStr, final String jsonData) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppsflyerUtils.afLogEvent(activity, eventStr, jsonData);
            }
        });
    }

    /**
     * Written by the UI-thread task in getClipboardContent and read after its wait; it keeps the
     * last text read and starts empty.
     */
    static String clipboardContent = "";

    /**
     * Reads the clipboard on the UI thread, sleeps 500 ms on the caller's thread to give that task
     * time to run, then returns the shared field. Only the first item's text is taken. If there is
     * no clip or no text, the field is left as it was, so the previous result is returned.
     */
    public static String getClipboardContent() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null) {
                        ClipData clip = clipboardManager.getPrimaryClip();
                        if (clip != null) {
                            ClipData.Item item = clip.getItemAt(0);
                            if (item != null && item.getText() != null) {
                                Log.d(TAG, "=====getClipboardContent======" + item.getText().toString());
                                clipboardContent = item.getText().toString();
                            }
                        }
                    }
                }
            });
            Thread.sleep(500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clipboardContent;
    }

    /**
     * Replaces the primary clip with a plain-text clip labelled "text". If the clipboard service
     * is missing, nothing happens.
     */
    @SuppressLint({"NewApi"})
    public static void setClipboardContent(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager == null) {
                    return;
                }
                ClipData clip = ClipData.newPlainText("text", data);
                clipboardManager.setPrimaryClip(clip);
            }
        });
    }

    static Vibrator vibrator;
    /**
     * duration is in milliseconds; the vibrator service is fetched anew on each call and stored in
     * the static field.
     */
    public static void vibrate(int duration) {
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(duration);
    }

    public static void printLog(String str) {
        Log.e(TAG, "=============" + str);
    }

    /**
     * Falls back to "1.0.0" only when the package lookup throws NameNotFoundException.
     */
    public static String getNativeVersion() {
        String versionName = "1.0.0";
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getAppPackageName() {
        return activity.getPackageName();
    }

    /**
     * This and the getters that follow only read values already stored in MainActivity, Config or
     * the SDK; none does its own device lookup.
     */
    public static String getAfDevKey() {
        return MainActivity.getAfDevKey();
    }

    public static String getNativeChannel() {
        return MainActivity.getNativeChannel();
    }

    public static String getAgentID() {
        return Config.agentID;
    }

    public static String getAppsflyerID() {
        return AppsflyerUtils.getAppsflyerID(activity);
    }

    public static String getAdvertisingID() {
        return Config.advertisingID;
    }

    public static String getInviteSource() {
        return Config.inviteSource;
    }

    public static String getInviteSourceAFID() {
        return Config.inviteSourceAFID;
    }

    /**
     * Builds a UUID whose high half is the ANDROID_ID hash and whose low half is the Wi-Fi MAC
     * hash, each int hash sign-extended to a long. When ANDROID_ID is null or empty, or any step
     * throws (for example a null MAC string), the build-property ID is used instead.
     */
    public static String getDeviceID() {
        String deviceUuid = "";
        try {
            final String androidId = Settings.Secure.getString(
                    activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && androidId.length() != 0) {
                final WifiManager wifiMgr = (WifiManager) activity.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                final String wifiMAC = wifiMgr.getConnectionInfo().getMacAddress();
                deviceUuid = new UUID(androidId.hashCode(), wifiMAC.hashCode()).toString();
            } else {
                deviceUuid = getDeviceID_build();
            }
        } catch (Throwable e) {
            deviceUuid = getDeviceID_build();
        }
        return deviceUuid;
    }

    /**
     * Because "35" is a String, each + appends a digit rather than adding. Every term is a field's
     * length mod 10, giving a 15-character string, e.g. a 7-letter BOARD contributes "7" and a
     * 12-letter MODEL contributes "2".
     */
    public static String getDeviceID_build() {
        String m_szDeviceID = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        String m_szLongID = "";
        try {
            // SERIAL is read by reflection. Any exception, including toString on a null value,
            // falls back to the literal "serial".
            m_szLongID = Build.class.getField("SERIAL").get(null).toString();
        } catch (Exception e) {
            m_szLongID = "serial";
        }
        // The two strings' hashCodes become the UUID halves, so devices with the same length
        // digits and serial get the same ID.
        String deviceUuid = new UUID(m_szDeviceID.hashCode(), m_szLongID.hashCode()).toString();
        return deviceUuid;
    }

    /**
     * The int status is placed inside quotes, so the script receives a string, e.g. 1 becomes
     * Bridge.onNetworkChanged("1"); it is then evaluated on the GL thread as callbackJs does.
     */
    public static void onNetworkChanged(final int status) {
        Log.d(TAG, "===========Network change--" + status);
        final String networkChangedStr = String.format("Bridge.onNetworkChanged(\"%d\");", status);
        Log.d(TAG, networkChangedStr);
        activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(networkChangedStr);
            }
        });
    }

    /**
     * Opens url with any ACTION_VIEW handler on the UI thread. When no app can handle it, the
     * exception is printed and nothing else happens.
     */
    public static void goToBrowser(final String url) {
        Log.i(TAG, "========= goToBrowser =========" + url);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void goToMarket(final String url, final String market) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                    intent.setPackage(market);
                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                        activity.startActivity(intent);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        }
                    }
                } catch (ActivityNotFoundException e) {
                }
            }
        });
    }

    /**
     * Arguments go unchanged to FileUtils on the UI thread; this method returns before any upload
     * starts.
     */
    public static void upLoadFile(final String url, final String filePath, final String params, final String mark) {
        Log.i(TAG, "========= upLoadFile =========" + url + "  " + filePath);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FileUtils.upLoadFile(url, filePath, params, mark);
            }
        });
    }

    /**
     * The picker dialog is built on the UI thread with the stored activity as its context; the
     * chosen date returns later through Bridge.dateSelectBack.
     */
    public static void showDatePickerDialog(final String jsonStr) {
        Log.e(TAG, "========= datePickerDialog =========" + jsonStr);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DateSelectUtils.dateSelect(Bridge.activity, jsonStr);
            }
        });
    }

    /**
     * Both the request and the stop are posted to the same UI-thread queue, so a stop posted after
     * a request runs after it.
     */
    public static void requestLocationInfo(final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocationUtils.requestLocationInfo(activity, content);
            }
        });
    }

    public static void stopLocationListener() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LocationUtils.stopLocationListener();
            }
        });
    }

    /**
     * Runs on the caller's thread. Only the exact string "V" selects sensor portrait; any other
     * value, including "v", selects sensor landscape. str must be non-null.
     */
    public static void setOrientation(String str) {
        if (str.equals("V")) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Hashes each signing certificate with SHA-1 (the "SHA" digest name) and Base64 DEFAULT
     * encoding, which ends the text with a newline. With several signatures only the last hash is
     * returned, and on any failure the result is null.
     */
    public static String printKeyHash(Activity context) {
        String keyHash = null;

        try {
            // getting application package name, as defined in manifest
            String packageName = context.getApplicationContext().getPackageName();

            // Retrieving package info
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);

            Log.e("Package Name=", context.getApplicationContext().getPackageName());

            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));

                Log.e("KeyHash=== ", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("No such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }

        return keyHash;
    }

    /**
     * The link arrives later through Bridge.getUserInviteKeyBack on the script side, not as a
     * return value.
     */
    public static void getUserInviteKey(String inviteSource) {
        AppsflyerUtils.getUserInviteKey(activity, inviteSource);
    }

    public static boolean isEmulator() {
        return MainActivity.isEmulator;
    }

    public static boolean getNativeSupport(String type) {
        return MainActivity.isNativeSupport(type);
    }

    /**
     * Both run on the UI thread. The download may first ask for storage permission, while the
     * install opens the file the download writes for the same url.
     */
    public static void downloadApp(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownLoadUtils.startDownLoad(activity, url);
            }
        });
    }

    public static void installApp(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DownLoadUtils.startInstallApp(activity, url);
            }
        });
    }

    /**
     * The SIM and locale getters below return values held in Config; none queries the device here.
     */
    public static String getMCC() {
        return Config.mcc;
    }

    public static String getMNC() {
        return Config.mnc;
    }

    public static String getLanguage() {
        return Config.sysLanguage;
    }

    public static String getCountry() {
        return Config.country;
    }

    public static String getSimOperatorName() {
        return Config.simOperatorName;
    }

    public static String getSimOperator() {
        return Config.simOperator;
    }

    public static String getSimNetOperator() {
        return Config.simNetOperator;
    }

    public static String getSimCountry() {
        return Config.simCountry;
    }
}

/*
 * Checks what start-up leaves behind on the app launched by AppTestBase: the xUtils app object,
 * helper classes holding the activity, SDK log lines, locale values and the GL view on screen. The
 * other tests feed data in and read it back through Bridge's static getters. Attribution data goes
 * in through a listener taken out of AppsFlyerLib by reflection, and device ids through the
 * Settings and Wi-Fi shadows. The advertising id comes from a test binder served for the Play
 * services intent, and SIM and locale values from telephony shadows and a device qualifier. Tests
 * that change Config fields set them back at the end.
 */
package com.utils.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.selvitia.rummy.Config;
import com.selvitia.rummy.GameApplication;
import com.selvitia.rummy.MainActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    /**
     * True only when a line under tag equals message exactly; a prefix or part of the text does
     * not count.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startSetsUpSdksJoinsHelpersAndShowsTheGlView() {
        assertTrue(x.app() instanceof GameApplication);
        // Start-up must have opened the attribution session with the configured key; the log text
        // is matched in full.
        assertTrue(logged("AppsFlyer", "session started with key " + Config.af_dev_key));
        assertSame(activity, MainActivity.activity);
        // Bridge and LocationUtils must each keep this same activity instance, which their static
        // calls use later.
        assertSame(activity, Bridge.activity);
        assertSame(activity, LocationUtils.activity);
        assertNotNull(FbUtils.callbackManager);
        // Start-up logs activate_app with no value map, which prints as null, like afLogEvent with
        // an empty string in BridgeTest.
        assertTrue(logged("AppsFlyer", "logEvent activate_app null"));
        // The tag here is the literal text Package Name= and the message is the bare package name.
        assertTrue(logged("Package Name=", "com.selvitia.rummy"));
        // Robolectric's default en-US configuration gives US and en;
        // simAndLocaleFactsComeFromTheDevice checks the same getters under another locale.
        assertEquals("US", Config.country);
        assertEquals("en", Config.sysLanguage);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine's GL surface must be the first child of the content view.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    }

    @Test
    public void conversionDataFillsAgentIdAndInviteFields() throws Exception {
        // Until conversion data arrives, the agent id is the default organic.
        assertEquals("organic", Bridge.getAgentID());
        // The listener start-up registered is held in a private field of the AppsFlyerLib
        // singleton, so reflection reads it from there.
        Field field = AppsFlyerLib.class.getDeclaredField("conversionListener");
        field.setAccessible(true);
        AppsFlyerConversionListener listener = (AppsFlyerConversionListener) field.get(AppsFlyerLib.getInstance());
        Map<String, Object> data = new HashMap<>();
        data.put("invite_source", "abc");
        data.put("af_referrer_uid", "u1");
        data.put("media_source", "ads");
        listener.onConversionDataSuccess(data);
        try {
            // The agent id must hold the whole conversion map as JSON text; both sides are
            // reparsed, so spacing in the stored text does not matter.
            assertEquals(new JSONObject(data).toString(), new JSONObject(Bridge.getAgentID()).toString());
            // invite_source and af_referrer_uid are also copied into their own fields.
            assertEquals("abc", Bridge.getInviteSource());
            assertEquals("u1", Bridge.getInviteSourceAFID());
        } finally {
            // Restored in finally so the changed values do not outlast this test, even when an
            // assert fails.
            Config.agentID = "organic";
            Config.inviteSource = "";
            Config.inviteSourceAFID = "";
        }
    }

    @Test
    public void appFactsComeFromThePackageAndConfig() {
        assertEquals("1.0.0", Bridge.getNativeVersion());
        assertEquals("com.selvitia.rummy", Bridge.getAppPackageName());
        assertEquals(Config.af_dev_key, Bridge.getAfDevKey());
        assertEquals("20003", Bridge.getNativeChannel());
        // SupportInAppUpgrade is reported as supported and an unknown feature name is not.
        assertTrue(Bridge.getNativeSupport("SupportInAppUpgrade"));
        assertFalse(Bridge.getNativeSupport("SupportSomethingElse"));
        assertFalse(Bridge.isEmulator());
    }

    @Test
    public void deviceIdsComeFromAndroidIdAndMacElseFromBuild() {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setMacAddress("00:11:22:33:44:55");
        // The expected id is a UUID whose high 64 bits are the ANDROID_ID string's hashCode and
        // whose low 64 bits are the MAC string's hashCode, each int sign-extended to a long.
        assertEquals(new UUID("a1b2".hashCode(), "00:11:22:33:44:55".hashCode()).toString(), Bridge.getDeviceID());

        // An empty ANDROID_ID makes getDeviceID fall back to the Build-based id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(Bridge.getDeviceID_build(), Bridge.getDeviceID());

        String appsflyerId = Bridge.getAppsflyerID();
        assertFalse(appsflyerId.isEmpty());
        // A second call returns the same id, so it is kept once made.
        assertEquals(appsflyerId, Bridge.getAppsflyerID());
    }

    @Test
    public void advertisingIdIsReadFromPlayServicesAndStaysEmptyWithout() throws Exception {
        // No service is bound for the Play services intent yet, so the lookup fails and the id
        // stays empty; each round of the loop idles the main looper and sleeps, giving a
        // background lookup time to finish first.
        Config.advertisingID = "";
        for (int i = 0; i < 10; i++) {
            script();
            Thread.sleep(20);
        }
        assertEquals("", Bridge.getAdvertisingID());

        // Answers every call the way GpidClient reads the reply: no exception, then the id string.
        Binder playServices = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString("ad-id-42");
                return true;
            }
        };
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        // Registers the binder for the exact intent GpidClient builds, action plus package, so
        // bindService succeeds and onServiceConnected hands this binder over.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.google.android.gms", "AdvertisingIdService"), playServices);
        // Starts again so the lookup runs now that the service is bound; the start from @Before
        // ran before it existed.
        startApp();
        // Idling lets the main looper deliver onServiceConnected, which the background lookup
        // waits on; polling stops at the first non-empty id or after 500 rounds of 20 ms, about
        // ten seconds.
        for (int i = 0; i < 500 && Bridge.getAdvertisingID().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("ad-id-42", Bridge.getAdvertisingID());
        Config.advertisingID = "";
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "mcc404-mnc10-hi-rIN")
    public void simAndLocaleFactsComeFromTheDevice() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("40410");
        shadowOf(telephony).setSimOperatorName("Airtel");
        shadowOf(telephony).setNetworkOperator("40445");
        shadowOf(telephony).setSimCountryIso("in");
        // Relaunches after the shadows are set, so the new activity starts with these values
        // already in place.
        startApp();
        assertEquals("404", Bridge.getMCC());
        assertEquals("10", Bridge.getMNC());
        assertEquals("hi", Bridge.getLanguage());
        assertEquals("IN", Bridge.getCountry());
        assertEquals("40410", Bridge.getSimOperator());
        assertEquals("Airtel", Bridge.getSimOperatorName());
        assertEquals("40445", Bridge.getSimNetOperator());
        assertEquals("in", Bridge.getSimCountry());
    }
}

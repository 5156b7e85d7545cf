/*
 * Calls Bridge's static methods as the script would and checks their effects through Robolectric
 * shadows: started intents, clipboard, vibrator, orientation, log lines and lines sent back to the
 * script. nextStarted takes intents off the shadow's queue in order, so each call that starts an
 * activity needs one read before the next check. checkActivities(true) makes starting an intent
 * with no matching activity throw, which is how an app that is not installed is modelled here.
 */
package com.utils.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTestBase {

    /**
     * The exact line Bridge sends when the messaging app cannot be opened.
     */
    private static final String TIPS = "Bridge.showNativeTips(\"Tips_InstallWhatsApp\");";

    /**
     * All messages logged under tag, in the order they were logged.
     */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void textSharesStartIntentsAndMissingWhatsAppGivesTips() {
        Bridge.shareToApp("join me");
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("join me", send.getStringExtra(Intent.EXTRA_TEXT));

        Bridge.shareToWhatsapp("join me");
        assertEquals("com.whatsapp", nextStarted().getPackage());
        Bridge.chatInWhatsApp("https://wa.me/123");
        assertEquals(Uri.parse("https://wa.me/123"), nextStarted().getData());
        // While every intent resolves, neither call sends the tips line.
        assertFalse(script().contains(TIPS));

        // From here no activity resolves, so each of the two calls must catch the failed start and
        // send the tips line once, two lines in total.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Bridge.shareToWhatsapp("join me");
        Bridge.chatInWhatsApp("https://wa.me/123");
        assertEquals(2, script().stream().filter(TIPS::equals).count());
    }

    @Test
    public void clipboardGivesBackTheTextSet() {
        Bridge.setClipboardContent("copy me");
        assertEquals("copy me", Bridge.getClipboardContent());
    }

    @Test
    public void vibrateRunsForTheTimeAndPrintLogLogs() {
        Bridge.vibrate(200);
        // The vibrator shadow records the duration of the last vibration in milliseconds.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Bridge.printLog("hello");
        // printLog puts a row of equals signs before the message, under tag Bridge.
        assertTrue(log("Bridge").contains("=============hello"));
    }

    @Test
    public void browserOpensTheUrlAndMarketPrefersTheStoreApp() {
        Bridge.goToBrowser("https://game.test/");
        assertEquals(Uri.parse("https://game.test/"), nextStarted().getData());
        // With nothing resolvable, a host without a scheme must not make the call throw; checking
        // is turned off again before the market checks.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Bridge.goToBrowser("game.test/");
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.test/app"));
        // At first only a browser handles the web link, so goToMarket falls back to the web URL
        // while no store app resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, resolveInfo("com.android.browser"));
        Bridge.goToMarket("https://game.test/app", "com.android.vending");
        assertEquals(web.getData(), nextStarted().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selvitia.rummy"))
                .setPackage("com.android.vending");
        // Once the store package resolves the market details link for this app's package,
        // goToMarket opens that instead; the id comes from the app package, since the URL argument
        // does not contain it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, resolveInfo("com.android.vending"));
        Bridge.goToMarket("https://game.test/app", "com.android.vending");
        assertEquals(market.getData(), nextStarted().getData());
    }

    /**
     * Builds a resolve entry naming a package and a class, so the shadow package manager has an
     * activity to report for an intent.
     */
    private static ResolveInfo resolveInfo(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void orientationFollowsTheScript() {
        Bridge.setOrientation("V");
        // V and H map to two different requested orientations; no other codes are tried here.
        assertEquals(7, activity.getRequestedOrientation());
        Bridge.setOrientation("H");
        assertEquals(6, activity.getRequestedOrientation());
    }

    @Test
    public void backGoesToTheScriptOncePerPressAndNetworkChangesAreSent() {
        // A full press, down then up, must reach the script exactly once and leave the activity
        // running.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, script().stream().filter("Bridge.onBackPressed()"::equals).count());
        assertFalse(activity.isFinishing());

        Bridge.onNetworkChanged(2);
        // The network type is sent as a quoted string, so 2 becomes "2".
        assertTrue(script().contains("Bridge.onNetworkChanged(\"2\");"));
    }

    @Test
    public void appsflyerEventsCarryTheJsonValues() {
        Bridge.afLogEvent("purchase", "{\"value\":3}");
        Bridge.afLogEvent("login", "");
        Bridge.afLogEvent("broken", "{value");
        List<String> events = log("AppsFlyer");
        // A JSON value object becomes the event map, an empty string sends no map (logged as
        // null), and text that is not JSON logs no event at all.
        assertTrue(events.contains("logEvent purchase {value=3}"));
        assertTrue(events.contains("logEvent login null"));
        assertFalse(events.toString().contains("broken"));
    }

    @Test
    public void inviteLinkCarriesChannelSourceAndInviter() throws Exception {
        Bridge.getUserInviteKey("abc");
        // The invite link comes back later from other work, so the test waits for the line.
        String line = awaitScript("Bridge.getUserInviteKeyBack(");
        // Cuts the link out of the call text by dropping the opening Bridge.getUserInviteKeyBack("
        // and the closing quote, parenthesis and semicolon.
        Uri link = Uri.parse(line.substring("Bridge.getUserInviteKeyBack(\"".length(), line.length() - 3));
        assertEquals("abc", link.getQueryParameter("invite_source"));
        assertEquals("User_invite", link.getQueryParameter("af_channel"));
        // The inviter id in the link is the device's own AppsFlyer id.
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), link.getQueryParameter("af_referrer_uid"));
    }
}

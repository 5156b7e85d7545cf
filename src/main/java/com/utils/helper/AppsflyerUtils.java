/*
 * Wraps the AppsFlyer SDK singleton so the game's script bridge can read the device's AppsFlyer
 * ID, log events whose values come from a JSON object string, and generate an invite link. Invite
 * generation is asynchronous. The finished link goes to getUserInviteKeyBack, which pushes it into
 * the script engine through Bridge.callbackJs, so Bridge.setContext must have run first.
 */
package com.utils.helper;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.selvitia.rummy.Config;
import com.selvitia.rummy.MainActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerUtils {
    static String TAG = "AppsflyerUtils";

    public static String getAppsflyerID(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static void activate_app(Context context) {
        AppsFlyerLib.getInstance().logEvent(context, "activate_app", null);
    }

    /**
     * jsonData must be non-null, and a blank string logs the event with no values. Otherwise each
     * top-level key of the JSON object becomes a map entry, e.g. {"level":3} gives level mapped to
     * the Integer 3. If parsing fails, the exception is swallowed and no event is logged at all.
     */
    public static void afLogEvent(Context context, String eventStr, String jsonData) {
        if (jsonData.trim().isEmpty()) {
            AppsFlyerLib.getInstance().logEvent(context, eventStr, null);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            Iterator<String> keys = jsonObject.keys();
            Map<String, Object> eventValue = new HashMap<>();
            while (keys.hasNext()) {
                String key = keys.next();
                eventValue.put(key, jsonObject.get(key));
            }
            AppsFlyerLib.getInstance().logEvent(context, eventStr, eventValue);
        } catch (Exception ignored) {
        }
    }

    public static void getUserInviteKey(Context context, final String invite_source) {
        // The OneLink template is set before generateInviteUrl so the invite URL is built from it.
        // invite_source travels as the invite user key parameter, and is_retargeting is fixed to
        // true.
        AppsFlyerLib.getInstance().setAppInviteOneLink(Config.af_one_link_id);

        LinkGenerator inviteLinkGenerator = ShareInviteHelper.generateInviteUrl(MainActivity.activity);
        inviteLinkGenerator.setChannel(Config.AF_INVITE_CHANNEL);
        inviteLinkGenerator.addParameter(Config.AF_INVITE_USER_KEY, invite_source);
        inviteLinkGenerator.addParameter("is_retargeting", "true");

        CreateOneLinkHttpTask.ResponseListener listener = new CreateOneLinkHttpTask.ResponseListener() {

            @Override
            public void onResponse(String link) {
                Log.d("[test]Invite Link", link);
                getUserInviteKeyBack(link);
            }

            @Override
            public void onResponseError(String error) {
                Log.d("Invite Link error:", error);
            }
        };
        inviteLinkGenerator.generateLink(MainActivity.activity, listener);
    }

    /**
     * Puts the link inside double quotes in a script call, e.g. a link L becomes
     * Bridge.getUserInviteKeyBack("L"); it is evaluated later on the GL thread through callbackJs.
     */
    public static void getUserInviteKeyBack(String linkUrl) {
        Bridge.callbackJs(String.format("Bridge.getUserInviteKeyBack(\"%s\");", linkUrl));
    }
}

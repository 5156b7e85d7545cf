/*
 * Stand-in for the AppsFlyer SDK's invite link generator. With no one-link server here, the link
 * is built locally from the one-link id, the channel, the parameters and the inviter's AppsFlyer
 * id under af_referrer_uid.
 */
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.CreateOneLinkHttpTask;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    private String channel;
    private final Map<String, String> parameters = new LinkedHashMap<>();

    public LinkGenerator setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkGenerator addParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    public void generateLink(Context context, CreateOneLinkHttpTask.ResponseListener listener) {
        String oneLinkId = AppsFlyerLib.getInstance().getAppInviteOneLink();
        if (oneLinkId == null || oneLinkId.isEmpty()) {
            listener.onResponseError("no one-link id set");
            return;
        }
        Uri.Builder link = Uri.parse("https://app.onelink.me/" + oneLinkId).buildUpon()
                .appendQueryParameter("af_channel", channel)
                .appendQueryParameter("af_referrer_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            link.appendQueryParameter(parameter.getKey(), parameter.getValue());
        }
        listener.onResponse(link.build().toString());
    }
}

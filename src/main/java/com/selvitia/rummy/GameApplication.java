/*
 * Sets up the application process and hooks AppsFlyer attribution into Config. A conversion
 * listener is registered before tracking starts. When conversion data arrives, every attribute is
 * copied into a JSON object whose text replaces Config.agentID. The two invite attributes are also
 * stored in their own Config fields. The remaining callbacks only log.
 */
package com.selvitia.rummy;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

import org.json.JSONObject;
import org.xutils.x;

public class GameApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);

        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                JSONObject object = new JSONObject();
                try {
                    // A null attribute value under one of the two invite keys makes toString
                    // throw. The catch then swallows it, so Config.agentID keeps its earlier value
                    // and the loop stops.
                    for (String attrName : conversionData.keySet()) {
                        object.put(attrName, conversionData.get(attrName));
                        Log.d("LOG_TAG", "======attribute: " + attrName + " = " + conversionData.get(attrName));
                        if (attrName.equals(Config.AF_INVITE_USER_KEY)) {
                            Config.inviteSource = conversionData.get(attrName).toString();
                            Log.d("Config.inviteSource:",Config.inviteSource);
                        }else if (attrName.equals(Config.AF_INVITE_ID_KEY)){
                            Config.inviteSourceAFID = conversionData.get(attrName).toString();
                        }
                    }
                    // For data holding only invite_source = "abc", agentID becomes
                    // {"invite_source":"abc"}.
                    Config.agentID = object.toString();
                } catch (Exception e) {
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "=========error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    Log.d("LOG_TAG", "========attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "=========error onAttributionFailure : " + errorMessage);
            }
        };
        // init must come before start, because the listener passed here receives the callbacks
        // that start triggers.
        AppsFlyerLib.getInstance().init(Config.af_dev_key, conversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, loads the secondary dex files before any class in them
        // is needed.
        MultiDex.install(this);
    }
}

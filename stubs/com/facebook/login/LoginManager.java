/*
 * Stand-in for the Facebook SDK's sign-in (no Facebook app or server here): starts the sign-in in
 * the Facebook app for result and turns its result into the registered callback. RESULT_OK with
 * user_id and access_token extras signs in and makes that token current; an error extra gives
 * onError (a FacebookAuthorizationException for access_denied); otherwise onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static final int REQUEST_CODE = 30001;
    private static final LoginManager instance = new LoginManager();

    private String defaultAudience = "friends";
    private String loginBehavior = "native_with_fallback";

    public static LoginManager getInstance() {
        return instance;
    }

    public String getDefaultAudience() {
        return defaultAudience;
    }

    public void setDefaultAudience(String defaultAudience) {
        this.defaultAudience = defaultAudience;
    }

    public String getLoginBehavior() {
        return loginBehavior;
    }

    public void setLoginBehavior(String loginBehavior) {
        this.loginBehavior = loginBehavior;
    }

    /**
     * Only clears the current token; the SDK's logOut also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * This stub sends the login to the Facebook app's package by an intent with request code
     * 30001. The SDK instead opens its own login activity or a browser tab.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.login")
                .setPackage("com.facebook.katana")
                .putExtra("scope", TextUtils.join(",", permissions))
                .putExtra("default_audience", defaultAudience)
                .putExtra("login_behavior", loginBehavior);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError("access_denied".equals(error)
                            ? new FacebookAuthorizationException(error)
                            : new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                            data.getStringExtra("user_id"),
                            new Date(System.currentTimeMillis() + data.getLongExtra("expires_in", 3600) * 1000));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}

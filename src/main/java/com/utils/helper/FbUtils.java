/*
 * Connects the JavaScript side of the game to Facebook login and sharing, and to plain-text share
 * intents. initFacebookSdk must run before the other calls. It stores the host activity and
 * creates one CallbackManager, and both the login callback and the share-dialog callback are
 * registered on it. The field is public so the activity's results can be handed to it. Login
 * outcomes go back to JavaScript as script strings through Bridge.callbackJs. Share outcomes are
 * only logged.
 */
package com.utils.helper;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.selvitia.rummy.MainActivity;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FbUtils {

    static String TAG = "FbUtils";

    /**
     * Host activity set by initFacebookSdk; the login flow, the share dialog and every intent
     * below are started from it, so these calls fail on a null field if initialization has not
     * run.
     */
    private static MainActivity activity;
    /**
     * Single callback manager shared by the login callback and the share-dialog callback, which is
     * why both registration methods use this same instance.
     */
    public static CallbackManager callbackManager;
    /**
     * Created once in registerFBShareListener and bound to the activity; shareToFacebook reuses it
     * for both link and photo content.
     */
    private static ShareDialog shareDialog;

    /**
     * Only this read permission is requested at login, which is enough for the user id and token
     * passed to JavaScript.
     */
    private final static String PERMISSION = "public_profile";

    /**
     * The activity must be assigned before registerFBShareListener runs, because the ShareDialog
     * is constructed from it.
     */
    public static void initFacebookSdk(MainActivity activity) {
        FbUtils.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        registerFacebookListener();
        registerFBShareListener();
    }

    /**
     * An unexpired cached token is reported straight to JavaScript without any UI. Otherwise any
     * stale session is cleared and the login dialog is opened, and the result arrives later in the
     * callback from registerFacebookListener. Its onSuccess also calls login, so both paths report
     * in the same format.
     */
    public static void fbSignIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            login(accessToken);
        } else {
            Log.e(TAG, "====facebook login");
            LoginManager loginManager = LoginManager.getInstance();
            loginManager.logOut();
            // These two calls write back the manager's current audience and login behavior, so the
            // login below runs with the settings already in place.
            loginManager.setDefaultAudience(loginManager.getDefaultAudience());
            loginManager.setLoginBehavior(loginManager.getLoginBehavior());
            loginManager.logInWithReadPermissions(activity, Arrays.asList(PERMISSION));
        }
    }

    public static void fbLogOut() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Builds a JavaScript call with three string arguments. For example, user id 123 with token T
     * gives Bridge.sdkPlatLogin("fb123","T","2"), where "2" is the fixed login type for this path.
     */
    private static void login(AccessToken accessToken) {
        String uid = "fb" + accessToken.getUserId();
        String token = accessToken.getToken();
        String loginType = "2";
        Bridge.callbackJs(String.format("Bridge.sdkPlatLogin(\"%s\",\"%s\",\"%s\");", uid, token, loginType));
    }

    private static void registerFacebookListener() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                login(accessToken);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "=========fb login cancel");
                // JavaScript tells failures apart by the first argument: "1" for a cancel and "2"
                // for an error, the second carrying the exception text.
                Bridge.callbackJs(String.format("Bridge.facebookLoginException(\"%s\",\"%s\");", "1", "login cancel"));
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "=============fb login error" + e);
                Bridge.callbackJs(String.format("Bridge.facebookLoginException(\"%s\",\"%s\");", "2", e.toString()));
                // After an authorization failure the cached session is dropped, so the next
                // fbSignIn opens the login dialog instead of reusing the rejected token.
                if (e instanceof FacebookAuthorizationException) {
                    LoginManager.getInstance().logOut();
                    Log.e(TAG, "=================fb logout" + e);
                }
            }
        });
    }

    /**
     * Share results are only written to the log, so JavaScript gets no notice of success, cancel
     * or failure.
     */
    private static void registerFBShareListener() {
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e(TAG, "===========share success");
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "===============share cancel");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "==============share error" + e);
            }
        });
    }

    /**
     * Asks the Graph API for the current user's id, name, gender and picture, then copies them
     * into a flat object with an "icon" key taken from picture.data.url. The object is only
     * logged. getString throws when a field is absent, for example when no gender is returned, and
     * that is rethrown as a RuntimeException.
     */
    private void requestFBInfo(AccessToken accessToken) {
        //send request and call back
        Bundle params = new Bundle();
        params.putString("fields", "id,name,gender,picture");
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    public void onCompleted(JSONObject object, GraphResponse graphResponse) {
                        if (object != null) {
                            try {
                                JSONObject fbInfo = new JSONObject();
                                String id = object.getString("id");
                                fbInfo.put("id", id);
                                String name = object.getString("name");
                                fbInfo.put("name", name);
                                String gender = object.getString("gender");
                                fbInfo.put("gender", gender);
                                // optJSONObject returns null when the key is absent, so a response
                                // without a picture simply yields no "icon" entry instead of an
                                // exception.
                                JSONObject picObj = object.optJSONObject("picture");
                                if (picObj != null) {
                                    JSONObject dataObj = picObj.optJSONObject("data");
                                    if (dataObj != null) {
                                        String icon = dataObj.getString("url");
                                        fbInfo.put("icon", icon);
                                    }
                                }
                                Log.d(TAG, "============fbInfo== " + fbInfo.toString());
                            } catch (JSONException e) {
                                Log.d(TAG, "============JSONException== ");
                                throw new RuntimeException(e);
                            }
                        } else {
                            Log.d(TAG, "============JSONException== null");
                        }
                    }
                });
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Expects JSON with shareType, shareUrl and imgPath. All three are read with throwing getters
     * even though each type uses only one of them, so a missing key ends the call silently in the
     * empty catch. Type 1 shares the URL as a link, type 2 shares the image file as a photo, and
     * any other value does nothing. If the dialog cannot show that content type, nothing happens
     * either.
     */
    public static void shareToFacebook(String params) {
        try {
            JSONObject paramsData = new JSONObject(params);
            int shareType = paramsData.getInt("shareType");
            String shareUrl = paramsData.getString("shareUrl");
            String imgPath = paramsData.getString("imgPath");
            if (shareType == 1) {
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(shareUrl))
                            .build();
                    shareDialog.show(activity, linkContent);
                }
            } else if (shareType == 2) {
                if (ShareDialog.canShow(SharePhotoContent.class)) {
                    // decodeFile returns null when the path is missing or not a decodable image,
                    // which is the case the check below handles.
                    Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                    if (bitmap == null) {
                        Log.e(TAG, "======================can't find the image!");
                        return;
                    }

                    SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder()
                            .addPhoto(photo)
                            .build();
                    shareDialog.show(activity, content);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Sends the raw string as plain text to whatever activity handles ACTION_SEND, without
     * choosing a target package.
     */
    public static void shareToApp(String params) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, params);
        intent.setType("text/plain");
        activity.startActivity(intent);
    }

    /**
     * Same plain-text send, but restricted to the WhatsApp package. When that app is absent,
     * startActivity throws ActivityNotFoundException, and JavaScript is asked to show its install
     * tip.
     */
    public static void shareToWhatsapp(String params) {
        Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
        whatsappIntent.setType("text/plain");
        whatsappIntent.setPackage("com.whatsapp");
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, params);
        try {
            activity.startActivity(whatsappIntent);
        } catch (ActivityNotFoundException ex) {
            Bridge.callbackJs(String.format("Bridge.showNativeTips(\"%s\");", "Tips_InstallWhatsApp"));
            Log.e(TAG, "==========Whatsapp have not been installed.");
        }
    }

    /**
     * params is parsed as a URI and opened with ACTION_VIEW inside WhatsApp. Any exception, not
     * only a missing app, leads to the same install tip.
     */
    public static void chatInWhatsApp(String params) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(params));
            sendIntent.setPackage("com.whatsapp");
            activity.startActivity(sendIntent);
        } catch (Exception e) {
            Log.e(TAG, "==========Whatsapp have not been installed.");
            Bridge.callbackJs(String.format("Bridge.showNativeTips(\"%s\");", "Tips_InstallWhatsApp"));
        }
    }

}

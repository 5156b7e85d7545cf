/*
 * Checks Facebook sign-in and sharing through Bridge with the Facebook SDK under Robolectric.
 * signIn asks for login type 2, takes the intent the SDK started for a result, and answers it with
 * a chosen result code and extras. The script then gets either sdkPlatLogin with the uid prefixed
 * by fb and the token, or facebookLoginException with an error kind and text. shareToFacebook
 * takes a JSON request: type 1 shares a link, type 2 a photo, and incomplete requests start
 * nothing.
 */
package com.utils.helper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FacebookTest extends AppTestBase {

    private void signIn(int resultCode, Intent data) {
        // Login type 2 is the one that starts the Facebook login; type 1 starts nothing, as the
        // cancel test shows at its end.
        Bridge.sdkLogin("2");
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // The login intent targets the native app's package.
        assertEquals("com.facebook.katana", login.intent.getPackage());
        shadowOf(activity).receiveResult(login.intent, resultCode, data);
    }

    @Test
    public void signInSendsUidAndTokenAndReusesTheCurrentToken() throws Exception {
        signIn(Activity.RESULT_OK, new Intent().putExtra("user_id", "123").putExtra("access_token", "tok-1"));
        // User id 123 becomes fb123, followed by the token and the login type.
        assertEquals("Bridge.sdkPlatLogin(\"fb123\",\"tok-1\",\"2\");", awaitScript("Bridge.sdkPlatLogin("));

        Bridge.sdkLogin("2");
        // With a current token, a second login starts no activity and sends the same line again,
        // which makes two.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, count("Bridge.sdkPlatLogin(\"fb123\",\"tok-1\",\"2\");"));

        Bridge.sdkSwitchAccount();
        // Switching account logs out and clears the current token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void cancelAndErrorReachTheScriptAndOtherTypesDoNothing() throws Exception {
        // Logs out first, so that no current token can skip the login flow below.
        Bridge.sdkSwitchAccount();
        signIn(Activity.RESULT_CANCELED, null);
        // A cancelled result is reported as kind 1 with the text login cancel.
        assertEquals("Bridge.facebookLoginException(\"1\",\"login cancel\");", awaitScript("Bridge.facebookLoginException(\"1\""));

        signIn(Activity.RESULT_OK, new Intent().putExtra("error", "access_denied"));
        // An error extra is reported as kind 2 carrying the error text, and no token is kept.
        assertTrue(awaitScript("Bridge.facebookLoginException(\"2\"").contains("access_denied"));
        assertNull(AccessToken.getCurrentAccessToken());

        Bridge.sdkLogin("1");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void shareShowsLinkOrPhotoAndSharesNothingOnBadInput() throws Exception {
        Bridge.shareToFacebook("{\"shareType\":1,\"shareUrl\":\"https://game.test/r\",\"imgPath\":\"\"}");
        Intent link = shadowOf(activity).getNextStartedActivity();
        // A link share opens an intent whose u query parameter carries the shared URL.
        assertEquals("https://game.test/r", link.getData().getQueryParameter("u"));

        // Without the imgPath key the request is rejected and nothing starts, even for a link
        // share.
        Bridge.shareToFacebook("{\"shareType\":1,\"shareUrl\":\"https://game.test/r\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installs the app's package in the shadow so the photo share path is taken.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        Bridge.shareToFacebook("{\"shareType\":2,\"shareUrl\":\"\",\"imgPath\":\"/no/such.png\"}");
        // A path with no image file behind it starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        File image = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes a small real PNG for the photo share to read.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bridge.shareToFacebook("{\"shareType\":2,\"shareUrl\":\"\",\"imgPath\":\"" + image + "\"}");
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", photo.getPackage());
        // The photo arrives as the first item of the photos parcelable list.
        assertNotNull(photo.getParcelableArrayListExtra("photos").get(0));
    }

    /**
     * Counts exact matches among all script lines seen so far.
     */
    private static int count(String line) {
        int n = 0;
        for (String s : script()) {
            if (s.equals(line)) {
                n++;
            }
        }
        return n;
    }
}

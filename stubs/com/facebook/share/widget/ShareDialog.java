/*
 * Stand-in for the Facebook SDK's share dialog (no Facebook app or server here). A link goes to
 * Facebook's web sharer in the browser, so it can always be shown; photos go to the Facebook app,
 * so they can only be shown where it is installed. The share's result reaches the registered
 * callback.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    private static final int REQUEST_CODE = 30002;
    static final String FACEBOOK_APP = "com.facebook.katana";
    private static Activity activity;

    public ShareDialog(Activity activity) {
        ShareDialog.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        if (contentType == ShareLinkContent.class) {
            return true;
        }
        // The activity comes from the last ShareDialog constructed. Calling this for photo content
        // before any is made throws a NullPointerException. The SDK's static canShow needs no
        // dialog.
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_APP, 0);
            return contentType == SharePhotoContent.class;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra("error");
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(Activity activity, Object content) {
        Intent intent;
        if (content instanceof ShareLinkContent) {
            Uri sharer = Uri.parse("https://www.facebook.com/sharer/sharer.php").buildUpon()
                    .appendQueryParameter("u", String.valueOf(((ShareLinkContent) content).getContentUrl()))
                    .build();
            intent = new Intent(Intent.ACTION_VIEW, sharer);
        } else {
            intent = new Intent(Intent.ACTION_SEND).setPackage(FACEBOOK_APP).setType("image/*");
            ArrayList<Bitmap> photos = new ArrayList<>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                photos.add(photo.getBitmap());
            }
            intent.putParcelableArrayListExtra("photos", photos);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

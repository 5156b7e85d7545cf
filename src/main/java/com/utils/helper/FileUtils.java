/*
 * Gives a pictures path and an image cache folder for the app, and uploads a file through the
 * xUtils HTTP client. upLoadFile returns at once; the server's answer arrives later in a callback,
 * which passes it with the caller's mark to upLoadFileBack. upLoadFileBack turns the pair into a
 * script call for Bridge.callbackJs, so the script can match each answer to its own request.
 */
package com.utils.helper;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FileUtils {

    static String TAG = "FileUtils";

    public static String getExtPicturesPath(Activity activity) {
        // Resolves the app-specific external pictures directory and returns it as an absolute path
        // string.
        return activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
    }

    public static String getImageCacheDir(Activity activity) {
        // The images folder sits under the internal cache directory and is made on first use, so
        // callers can write into it straight away.
        File dir = new File(activity.getCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Posts the file as multipart form data, with each entry of the JSON object params as a form
     * field beside it. The script gets the server's answer, or an empty one on failure.
     */
    public static void upLoadFile(String url, String filePath, String params, final String mark) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.setMultipart(true);
        try {
            // A params string that is not a JSON object throws here and skips every field, but the
            // upload below still goes ahead with the file alone.
            JSONObject object = new JSONObject(params);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                requestParams.addBodyParameter(key, object.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "upLoadFile params JSON ERROR");
        }
        // The file part is always named file, whatever fields came in params.
        requestParams.addBodyParameter("file", new File(filePath));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // mark is passed through unchanged so the script can pair this answer with the
                // request it made.
                upLoadFileBack(mark, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(TAG, "==========upLoadFile error " + ex);
                // A failure still gives one callback, with an empty answer; a cancelled request
                // gives none, since onCancelled is empty.
                upLoadFileBack(mark, "");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private static void upLoadFileBack(String mark, String result) {
        // For mark m1 and answer saved this builds Bridge.upLoadFileBack("m1","saved"); with both
        // values placed between the quotes as they are.
        Bridge.callbackJs(String.format("Bridge.upLoadFileBack(\"%s\",\"%s\");", mark, result));
    }
}

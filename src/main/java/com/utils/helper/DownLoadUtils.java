/*
 * Downloads an APK into the app's external Downloads directory and hands it to the system
 * installer. startDownLoad checks storage permission and either downloads at once or asks for it;
 * handleRequestPermissionsResult then downloads or opens the url in a browser. The download
 * streams on OkHttp's callback thread, reports progress to the script side after each chunk, and
 * starts the install once the file reaches the reported length. The static activity, mUrl and
 * isInstallingAPK fields carry state between these steps, so startDownLoad or startInstallApp must
 * run before the others.
 */
package com.utils.helper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.selvitia.rummy.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.okhttp3.Call;
import org.cocos2dx.okhttp3.Callback;
import org.cocos2dx.okhttp3.OkHttpClient;
import org.cocos2dx.okhttp3.Request;
import org.cocos2dx.okhttp3.Response;

public class DownLoadUtils {

    static String TAG = "DownLoadUtils";

    static MainActivity activity;

    /**
     * Request code passed with the storage permission request.
     */
    public static final int RC_WRITE_STORAGE_DOWNLOAD = 4999;
    public static String mUrl = "";
    /**
     * Set when an install starts and cleared when a download starts; once it is true, the write
     * loop stops after its current chunk.
     */
    public static boolean isInstallingAPK;

    /**
     * Acts only if a download or install has stored a url. Only the first result decides: granted
     * downloads the url, while denied or empty results open it in the browser instead.
     */
    public static void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mUrl.equals("")) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            download(mUrl);
        else
            Bridge.goToBrowser(mUrl);
    }

    /**
     * Stores activity and url first because the permission result and download callbacks read them
     * from these static fields. Both read and write permissions are requested when write is
     * missing, and the same request is made if the check throws.
     */
    public static void startDownLoad(MainActivity activity, String url) {
        DownLoadUtils.activity = activity;
        DownLoadUtils.mUrl = url;
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_STORAGE_DOWNLOAD);
            } else {
                download(url);
            }
        } catch (Exception e) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, RC_WRITE_STORAGE_DOWNLOAD);
        }
    }

    /**
     * Installs the file at the path that download uses for this url; setting isInstallingAPK also
     * ends a download still writing to it.
     */
    public static void startInstallApp(MainActivity activity, String url) {
        DownLoadUtils.activity = activity;
        DownLoadUtils.mUrl = url;
        File file = getApkFile(url);
        installingAPK(file);
    }

    /**
     * Clears isInstallingAPK so an earlier install does not stop this download's loop. The
     * callbacks run on OkHttp's worker thread, so the failure toast is posted to the UI thread,
     * and a non-2xx response takes the same failure path.
     */
    private static void download(final String url) {
        isInstallingAPK = false;
        final OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override//请求失败
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplication(), "Network request failed!", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override//请求成功
            public void onResponse(Call call, final Response response) throws FileNotFoundException {
                if (!response.isSuccessful()) {
                    onFailure(call, new IOException("Download answered with an error"));
                    return;
                }
                localStorage(response, getApkFile(url));
            }
        });
    }

    /**
     * Keeps everything after the last slash, e.g. ".../files/game.apk" gives "game.apk". A query
     * string stays in the name, and a url with no slash is used whole because lastIndexOf returns
     * -1.
     */
    private static String getApkName(String url) {
        String apkName = url.trim();
        apkName = apkName.substring(apkName.lastIndexOf("/") + 1);
        Log.e("=========TAG-apkName", apkName);
        return apkName;
    }

    /**
     * installingAPK shares this file through FileProvider, which throws if its configured paths do
     * not cover this app-specific directory.
     */
    private static File getApkFile(String url) {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), getApkName(url));
    }

    /**
     * Copies the body in 2048-byte chunks. After each write it checks the install flag, then sends
     * Bridge.downloadProgress with the bytes written so far and the total, e.g. ("4096","10240").
     * When the file length equals contentLength, the install starts. If the server sends no
     * length, contentLength is -1, so no install starts here.
     */
    private static void localStorage(Response response, File file) throws FileNotFoundException {
        InputStream is = response.body().byteStream();
        FileOutputStream fileOutputStream = new FileOutputStream(file);
        byte[] buf = new byte[2048];
        int len;
        try {
            while ((len = is.read(buf)) != -1) {
                fileOutputStream.write(buf, 0, len);
                // stop once the install has been started
                if (isInstallingAPK) {
                    break;
                }
                String progress = String.format("Bridge.downloadProgress(\"%s\",\"%s\");", file.length(), response.body().contentLength());
                activity.runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(progress);
                    }
                });
                //download completed
                if (file.length() == response.body().contentLength()) {
                    installingAPK(file);
                }
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            is.close();
        } catch (IOException e) {
            // A read or write error is reported to the user by a toast on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Download failed.", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }

    private static void installingAPK(File file) {
        isInstallingAPK = true;
        Uri fileUri;
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        } else {
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        activity.startActivity(installIntent);
    }
}

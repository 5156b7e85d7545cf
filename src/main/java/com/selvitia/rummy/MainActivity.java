/*
 * Hosts the Cocos2d-x game view and connects it to native helpers. onCreate runs only for the
 * task-root instance. It stores that instance in a static field, hands it to Bridge and the helper
 * classes, and copies device, SIM and locale data into Config. It also fetches the advertising ID
 * on a background thread. Permission and activity results are routed to the helper that issued the
 * request. The back key is consumed and reported to the script side through Bridge instead of
 * closing the activity.
 */
package com.selvitia.rummy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.snail.antifake.jni.EmulatorDetectUtil;
import com.utils.helper.AppsflyerUtils;
import com.utils.helper.Bridge;
import com.utils.helper.DownLoadUtils;
import com.utils.helper.FbUtils;
import com.utils.helper.GpidClient;
import com.utils.helper.ImageCropUtils;
import com.utils.helper.LocationUtils;

import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends Cocos2dxActivity {
    static String TAG = "MainActivity";

    final static int RC_SIGN_IN = 1000;

    /**
     * Set only by a task-root instance in onCreate; helpers and later callbacks use this rather
     * than the current instance.
     */
    public static MainActivity activity;

    /**
     * Filled once per onCreate by getPhoneData.
     */
    public static boolean isEmulator = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second instance launched onto an existing task returns here. It leaves the static
        // reference, Bridge context and SDK setup pointing at the first instance.
        if (!this.isTaskRoot()) return;

        // Must be set before the helper calls below, which all receive this static reference.
        activity = this;

        Bridge.setContext(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        FbUtils.initFacebookSdk(activity);
        LocationUtils.initLocation(activity);

        getPhoneData();
        initSim();

        // The lookup runs off the UI thread. Until it returns, or if it throws,
        // Config.advertisingID keeps its previous value, empty at startup.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Config.advertisingID = GpidClient.getGoogleAdId(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    protected void initSim() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        // Configuration reports 0 when the code is undefined, giving "0". A SIM with mcc 404 gives
        // "404".
        Config.mcc = mConfiguration.mcc + "";         //sim卡mcc
        Config.mnc = mConfiguration.mnc + "";         //sim卡mnc
        Config.country = mConfiguration.locale.getCountry();
        Config.sysLanguage = mConfiguration.locale.getLanguage();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Without a telephony service the four SIM fields keep their previous values.
        if (telephonyManager != null)  //空指针保护
        {
            Config.simOperator = telephonyManager.getSimOperator();
            Config.simOperatorName = telephonyManager.getSimOperatorName();
            Config.simNetOperator = telephonyManager.getNetworkOperator();
            Config.simCountry = telephonyManager.getSimCountryIso();
        }
        Log.i("sim", "mcc:" + Config.mcc);
        Log.i("sim", "mnc:" + Config.mnc);
        Log.i("sim", "country:" + Config.country);
        Log.i("sim", "simOperator:" + Config.simOperator);
        Log.i("sim", "simOperatorName:" + Config.simOperatorName);
        Log.i("sim", "simNetOperator:" + Config.simNetOperator);
    }

    /**
     * 获取手机信息
     */
    private void getPhoneData() {
        AppsflyerUtils.activate_app(activity);
        isEmulator = EmulatorDetectUtil.isEmulator(activity);
        Bridge.printKeyHash(activity);
    }

    public static String getAfDevKey() {
        return Config.af_dev_key;
    }

    public static String getNativeChannel() {
        return Config.channel;
    }

    /**
     * For example, "SupportNewWebView" returns Config.SupportNewWebView, and any unlisted key
     * returns false. A null key throws NullPointerException from the string switch.
     */
    public static boolean isNativeSupport(String key) {
        switch (key) {
            case "SupportInAppUpgrade":
                return Config.SupportInAppUpgrade;
            case "SupportNewWebView":
                return Config.SupportNewWebView;
            default:
                return false;
        }
    }

    /**
     * Only "2" starts sign-in; every other value does nothing. A null type throws
     * NullPointerException.
     */
    public void sdkLogin(String strType) {
        if (!strType.equals("3") && strType.equals("2"))        // fb sign in
        {
            FbUtils.fbSignIn();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Codes are checked in order, and only the first matching branch handles the result.
        if (requestCode == DownLoadUtils.RC_WRITE_STORAGE_DOWNLOAD) {
            DownLoadUtils.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == LocationUtils.RC_LOCATION) {
            LocationUtils.handleRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == ImageCropUtils.RC_WRITE_EXTERNAL_STORAGE) {
            // An empty grantResults, as from a cancelled request, is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageCropUtils.getByAlbum(activity);
            }
        } else if (requestCode == ImageCropUtils.CAMERA_PERMISSIONS) {
            // Camera capture starts only after permission is granted. An empty result array counts
            // as denied here too.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImageCropUtils.getByCamera(activity, null);
            }
        }
    }

    /**
     * Switching account only logs out through FbUtils; no other state is cleared here.
     */
    public void gameSwitchAccount() {
        FbUtils.fbLogOut();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // 16位深度缓冲和8位模板缓冲
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs on every destroy, including for non-root instances that never started location
        // updates.
        LocationUtils.removeLocationListen();

        if (!this.isTaskRoot()) {
            return;
        }
    }

    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to both handlers in turn, whatever its request code.
        FbUtils.callbackManager.onActivityResult(requestCode, resultCode, data);

        ImageCropUtils.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent i) {   //应用被拉起的时候、
        super.onNewIntent(i);
    }

    @Override
    protected void onRestart() {//从后台重新回到前台
        super.onRestart();
    }

    @Override
    protected void onStop() {//返回键、Home键
        super.onStop();
    }


    /*
     * 返回键交给JS处理
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed on both down and up, so the default handling never runs. Only
        // ACTION_UP triggers onBackPressed, giving one callback per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish by default; the script side decides
        // what back does.
        Bridge.callbackJs("Bridge.onBackPressed()");
    }

    /*
     * 弹出框：退出游戏
     */
    private void exit() {
        new AlertDialog.Builder(this).setTitle("exit").setMessage("exit game?")
                .setPositiveButton("sure", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Confirming ends the whole process immediately rather than finishing the
                        // activity.
                        System.exit(0);
                    }
                }).setNegativeButton("cancel", null).show();
    }

    /**
     * 屏幕方向等配置发生改变时调用。
     *
     * @param newConfig new presented Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}

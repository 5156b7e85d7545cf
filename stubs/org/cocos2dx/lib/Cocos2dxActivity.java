/*
 * Stand-in for the Cocos2d-x engine's activity. The engine and its script runtime are not here:
 * this activity only shows the view that onCreateView() gives, and runs GL-thread tasks on the
 * main thread, as no GL thread runs here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.context = getApplicationContext();
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}

/*
 * Stand-in for the Cocos2d-x script bridge. No script runtime runs here: each line that would be
 * evaluated is written to the log under this class's tag, so a run can read every callback.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}

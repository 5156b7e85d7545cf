/*
 * Stand-in for the Cocos2d-x engine helper: the writable path is the app's files dir.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    static Context context;

    public static String getWritablePath() {
        return context.getFilesDir().getAbsolutePath();
    }
}

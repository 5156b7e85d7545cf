/*
 * Gives each test class a freshly launched MainActivity and a way to read what the app sent to the
 * script engine. startApp runs before each test and can be called again to relaunch after shadows
 * are set. script collects the lines logged under the engine's bridge tag, and awaitScript polls
 * it for a line posted from another thread.
 */
package com.utils.helper;

import android.content.Intent;
import android.os.Looper;

import com.selvitia.rummy.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android does and reads the script lines that reach the engine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start, postCreate, resume and visible in turn, as a real launch
        // would.
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
    }

    protected static List<String> script() {
        // Idling first runs work posted to the main thread, so script calls queued there are
        // logged before the lines are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** Waits for a script line starting with prefix, as work on other threads posts it. */
    protected static String awaitScript(String prefix) throws InterruptedException {
        // 500 tries 20 ms apart give about ten seconds before the test fails, and the failure
        // message lists the lines that were seen.
        for (int i = 0; i < 500; i++) {
            for (String line : script()) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no script line " + prefix + " in " + script());
    }
}

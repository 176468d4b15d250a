/*
 * Runs the app under Robolectric on a simulated device that reports OpenGL ES 2.0, then prints
 * whether the loading dialog is showing, both right after launch and after the game's messages are
 * fed in. Each non-blank line of the file named by the messages system property is handed to the
 * engine's sendToNative callback, just as the game's JavaScript would send it. With no property
 * set, only the launch and teardown happen. launch and engine are shared with MainActivityTest,
 * which needs the same device setup and the same way to reach the engine.
 */
package com.solrorio.sanguo;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.robolectric.Shadows.shadowOf;

/** The start (see README): launches the app under Robolectric and plays the game's side from -Dmessages. */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @BeforeClass
    public static void printLog() {
        // Sends every android.util.Log line to standard output for the whole class, so the SDK and
        // engine logs print while the launcher runs.
        ShadowLog.stream = System.out;
    }

    @Test
    public void run() throws Exception {
        // 0x20000 is OpenGL ES 2.0 (the major version sits in the upper 16 bits), the lowest
        // version the engine's check accepts, so the game loads.
        ActivityController<MainActivity> controller = launch(0x20000);
        printLoadingDialog();
        String messages = System.getProperty("messages");
        if (messages != null) {
            for (String line : Files.readAllLines(Paths.get(messages))) {
                if (!line.trim().isEmpty()) {
                    // Each line is one message, passed unchanged as the game's JavaScript would
                    // pass it.
                    engine(controller.get()).callFromJS("sendToNative", line);
                }
            }
            printLoadingDialog();
        }
        // Finishes the lifecycle so the SDK and engine log their pause, stop and destroy calls
        // before the test ends.
        controller.pause().stop().destroy();
    }

    private static void printLoadingDialog() {
        // Null when no dialog was ever shown, for example after an SDK init failure. The cast
        // assumes the latest dialog is a ProgressDialog and throws ClassCastException otherwise.
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        System.out.println(dialog == null ? "Loading dialog: none" : "Loading dialog: " + shadowOf(dialog).getMessage()
                + (dialog.isShowing() ? " (showing)" : " (dismissed)"));
    }

    /** Builds MainActivity through create, start and resume on a device with the given OpenGL ES. */
    static ActivityController<MainActivity> launch(int glEsVersion) {
        ConfigurationInfo configurationInfo = new ConfigurationInfo();
        configurationInfo.reqGlEsVersion = glEsVersion;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Must come before buildActivity, because the GL version check runs while the activity is
        // created; setting it afterwards would not affect this launch.
        shadowOf(activityManager).setDeviceConfigurationInfo(configurationInfo);
        return Robolectric.buildActivity(MainActivity.class).create().start().resume();
    }

    /** The engine MainActivity made, through which the game's side calls the app. */
    static EgretNativeAndroid engine(MainActivity activity) throws ReflectiveOperationException {
        // nativeAndroid is private in MainActivity. If that field is renamed, this throws
        // NoSuchFieldException and every test that reaches the engine fails.
        Field field = MainActivity.class.getDeclaredField("nativeAndroid");
        field.setAccessible(true);
        return (EgretNativeAndroid) field.get(activity);
    }
}

package com.obnovex.library;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.zenvario.ZenvaRioManager;
import standin.StandInServer;

/**
 * Starts the stand-in server and the activity as the manifest does; Unity's part is played by the
 * tests, which read the messages UnityPlayer keeps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    ActivityController<RedRainUnityActivity> controller;
    RedRainUnityActivity activity;

    @Before
    public void startActivity() throws Exception {
        StandInServer.start();
        UnityPlayer.messages.clear();
        ZenvaRioManager.instance = null;
        beforeStart();
        controller = Robolectric.buildActivity(RedRainUnityActivity.class).setup();
        activity = controller.get();
    }

    /** Resets a part's static stand-in state before the activity starts. */
    protected void beforeStart() {
    }

    void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for a Unity message of that method, takes it and returns its argument. */
    String await(String method) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            for (String message : UnityPlayer.messages) {
                if (message.startsWith(method + ":")) {
                    UnityPlayer.messages.remove(message);
                    return message.substring(method.length() + 1);
                }
            }
            Thread.sleep(20);
        }
        fail("no " + method + " in " + UnityPlayer.messages);
        return null;
    }

    /** Waits up to 10 s for a log line of Utils.log's tag that holds part. */
    void awaitLog(String tag, String part) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ObnoVex/" + tag)) {
                if (item.msg.contains(part)) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        fail("no log " + part + " for " + tag);
    }

    /** Lets background requests answer, then runs what they posted to the main thread. */
    void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
    }
}

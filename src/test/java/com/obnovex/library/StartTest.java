/*
 * Checks what the activity sets up at start under Robolectric, the log switch, the toast and
 * clipboard helpers, and the UUID. The first test also drives the activity through a new intent
 * and its end of life; the last builds a second activity to read the UUID again.
 */
package com.obnovex.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void startCreatesThePartsAndAsksForPermissions() {
        assertTrue(activity.getApplication() instanceof GameApplication);
        assertNotNull(activity.googlePayment);
        assertNotNull(activity.adSDK);
        assertNotNull(activity.author);
        assertNotNull(activity.zenvario);
        assertNotNull(activity.gameCode);
        // Both permissions must come in a single request; the loop below makes sure no log line
        // shows a second set refused while one is pending.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("Can request only one set of permissions"));
        }
        // Robolectric hands this view intent to onNewIntent before the activity is paused, stopped
        // and destroyed.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")));
        controller.pause().stop().destroy();
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void setLogEnableSilencesTheLog() {
        activity.setLogEnable(false);
        // The log is cleared only after switching off, so just what setAdPage logs afterwards is
        // checked.
        ShadowLog.clear();
        activity.setAdPage("shop");
        assertTrue(ShadowLog.getLogsForTag("ObnoVex/AdSdk").isEmpty());
        activity.setLogEnable(true);
        activity.setAdPage("main");
        assertFalse(ShadowLog.getLogsForTag("ObnoVex/AdSdk").isEmpty());
    }

    @Test
    public void toastAndClipboard() {
        activity.showToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // A clipboard with nothing copied reads as an empty string, not null.
        assertEquals("", activity.getTextFromClipboard());
        activity.copyTextToClipboard("code-123");
        assertEquals("code-123", activity.getTextFromClipboard());
    }

    @Test
    public void uuidStaysTheSameAfterARestart() {
        String id = activity.getUUID();
        assertFalse(id.isEmpty());
        assertEquals(id, activity.getUUID());
        controller.pause().stop().destroy();
        // A new activity built after the first is destroyed gives the same id, so the id outlives
        // the activity instance.
        assertEquals(id, Robolectric.buildActivity(RedRainUnityActivity.class).setup().get().getUUID());
    }
}

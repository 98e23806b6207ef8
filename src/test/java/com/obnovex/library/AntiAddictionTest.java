/*
 * Tests the play-time and payment limits that ZenvaRioManager gets from the service. Users
 * registered on the service last from one test to the next, so each registration uses a fresh ID
 * number. The helpers work in a fixed order: register() opens the real-name dialog, confirm()
 * fills it in and waits for Unity's answer, and awaitLogin() waits for the login that follows.
 * Several tests write the manager's fields directly, to shift the clock or set limits, and then
 * poll its other fields with until() while background reports finish.
 */
package com.obnovex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;
import com.zenratra.core.plugin.AppStart;
import com.zenratra.zenvario.R;
import com.zenratra.zenvario.YFZenvario;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.function.BooleanSupplier;

import app.zenvario.ZenvaRioManager;

/** Anti-addiction against the stand-in service, whose users outlive each test. */
public class AntiAddictionTest extends AppTest {
    /**
     * It is static, so numbers never repeat between tests in one run. Starting at 100 gives a
     * three-digit serial, so digits has 17 characters while serial stays below 1000.
     */
    private static int serial = 100;

    /** A new valid ID number of someone that age today. */
    static String idNumber(int age) {
        // For age 12, the birth date is today's date 12 years ago, written as yyyyMMdd.
        String digits = "110101" + LocalDate.now().minusYears(age).format(DateTimeFormatter.BASIC_ISO_DATE) + serial++;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // The weight is 2^(17-i) mod 11; for example, i=0 gives 131072 mod 11 = 7 and i=16
            // gives 2.
            sum += (digits.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // sum % 11 picks the 18th character from this 11-character table.
        return digits + "10X98765432".charAt(sum % 11);
    }

    static ZenvaRioManager manager() {
        return ZenvaRioManager.getInstance();
    }

    void until(BooleanSupplier condition) throws InterruptedException {
        // It polls at most 500 times with 20 ms apart, about 10 s, running main-thread work each
        // time; the final assert fails the test if the condition still does not hold.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Fills in and confirms the open real-name dialog; returns Unity's answer. */
    String confirm(String name, String idCard) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name_et)).setText(name);
        ((EditText) dialog.findViewById(R.id.idCard_et)).setText(idCard);
        dialog.findViewById(R.id.confim_btn).performClick();
        String answer = await("onZenvarioRegCallBack");
        // This runs what the answer posted to the main thread, such as closing the dialog or
        // showing a toast.
        idle();
        return answer;
    }

    /** Registers someone that age through the dialog and waits for the login that follows. */
    String register(int age) throws InterruptedException {
        // The logs are cleared first, so awaitLogin() cannot match a login line left from an
        // earlier registration.
        ShadowLog.clear();
        activity.anti_showRealNameView();
        assertEquals("success", confirm("张三", idNumber(age)));
        awaitLogin();
        return manager().getUserId();
    }

    /** Waits until the login callback has told the listener (its last step that the tests read). */
    void awaitLogin() throws InterruptedException {
        awaitLog("Zenvario", "loginSuccess");
        // The logs are cleared again, so the next awaitLogin() waits for a new login.
        ShadowLog.clear();
    }

    @Test
    public void switchIsAskedAtStartWithTheAreaCode() throws Exception {
        // switchState becomes 1 once the startup check has been answered, and by then the area
        // code it sent is cached.
        until(() -> manager().switchState == 1);
        assertFalse(AppStart.cache.getString("geo_areacode").isEmpty());
        assertTrue(manager().isAble());
        manager().switchOn = false;
        YFZenvario.checkAbled(); // the known answer is replayed, not asked again
        settle();
        assertFalse(manager().isAble());
        manager().switchState = -1;
        YFZenvario.checkAbled(); // a failed check asks again
        until(() -> manager().switchState == 1);
        assertTrue(manager().isAble());
    }

    @Test
    public void realNameDialogRegistersAndLogsIn() throws Exception {
        activity.anti_showRealNameView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.close_img).performClick();
        idle();
        assertFalse(dialog.isShowing());

        activity.anti_showRealNameView();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int toasts = ShadowToast.shownToastCount();
        ((EditText) dialog.findViewById(R.id.name_et)).setText("张三");
        // No toast is counted before this click, so the single new toast below must come from the
        // missing ID number.
        dialog.findViewById(R.id.confim_btn).performClick(); // no ID number: nothing is sent
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(UnityPlayer.messages.toString().contains("onZenvarioRegCallBack"));

        assertEquals("success", confirm("张三", idNumber(12)));
        assertFalse(dialog.isShowing());
        // A 12-year-old gets 5400 s of play once the login after registration is done.
        until(() -> manager().leftTime == 5400);
        assertTrue(activity.anti_isRegistered());
        activity.anti_showRealNameView(); // registered: no dialog
        // The latest dialog is still the old one, so no new dialog was created.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginGivesTheLimits() throws Exception {
        String userId = register(10);
        activity.anti_loginOut();
        assertFalse(activity.anti_isRegistered());
        activity.anti_login(userId);
        awaitLogin();
        assertTrue(activity.anti_isRegistered());
        // For age 10: user type "2", 5400 s of play, 50 a payment, 200 a month.
        assertEquals("2", YFZenvario.getUserType());
        assertEquals(5400, activity.anti_GetLeftTime());
        assertEquals(5400, YFZenvario.maxTime());
        assertEquals(50, YFZenvario.maxAmount());
        assertEquals(200, YFZenvario.leftAmount());
    }

    @Test
    public void payIsCheckedAndReported() throws Exception {
        String userId = register(17); // 100 a payment, 400 a month
        assertTrue(activity.anti_Canpay(100));
        assertFalse(activity.anti_Canpay(101));
        activity.anti_Pay(100);
        // The left amount drops at once, 400 − 100, before the report is sent.
        assertEquals(300, YFZenvario.leftAmount());
        // payTotal goes back to 0 once the service accepts the report, and the next login reads
        // 300 left from the service.
        until(() -> manager().payTotal == 0);
        activity.anti_login(userId);
        until(() -> manager().amount == 0);
        assertEquals(300, manager().leftAmount);
    }

    @Test
    public void pauseReportsTimeAndTheLimitEndsPlay() throws Exception {
        register(10);
        // Moving startTime back 5398 s makes the pause report about 5398 s of play, which leaves
        // 5400 − 5398 = 2 s or less at the next login.
        manager().startTime -= 5398;
        controller.pause();
        until(() -> manager().timeTotal == 0);
        controller.resume(); // logs in again with 1 or 2 s left: the timer ends play
        until(() -> manager().leftTime < 5400);
        assertTrue(manager().leftTime > 0);
        assertEquals("", await("onZenvarioTimeArrivalCallBack"));

        // Another 5 s takes the total past 5400, so the login that follows finds no time left.
        manager().startTime -= 5;
        controller.pause();
        until(() -> manager().timeTotal == 0);
        controller.resume(); // no time left: play ends at login
        assertEquals("", await("onZenvarioTimeArrivalCallBack"));
        assertEquals(0, activity.anti_GetLeftTime());
    }

    @Test
    public void loginOutForgetsTheIdAndDestroyResets() throws Exception {
        String userId = register(20);
        // Signing out forgets the id and the limits, so maxTime() reports -1.
        activity.anti_loginOut();
        assertFalse(activity.anti_isRegistered());
        assertNull(manager().getUserId());
        assertEquals(-1, YFZenvario.maxTime()); // no limits kept from the last user
        activity.anti_login(userId);
        awaitLogin();
        controller.pause().stop().destroy();
        assertFalse(manager().loggedIn);
        assertNull(manager().getUserId());
        assertEquals("", YFZenvario.getUserType());
        // With no instance, the activity built next creates a new manager, which reads the user id
        // back from the cache.
        ZenvaRioManager.instance = null; // a restart: a new manager reads a new CacheUtils
        Robolectric.buildActivity(RedRainUnityActivity.class).setup();
        assertEquals(userId, YFZenvario.getUserId()); // the cached id stays for the next start
    }

    @Test
    public void a5xxxAnswerBlocksRegisteringForSixtySeconds() throws Exception {
        activity.anti_showRealNameView();
        String good = idNumber(30);
        // The last character is changed to one it cannot be, so the number fails its check and the
        // service answers with a code starting with 5.
        String bad = good.substring(0, 17) + (good.charAt(17) == '0' ? '1' : '0');
        assertEquals("error", confirm("张三", bad));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("errorCode=5"));
        assertEquals("error", confirm("张三", good)); // refused at once
        assertFalse(ShadowToast.getTextOfLatestToast().contains("errorCode"));
        // A refusal 59 s after the error is still local; at 60 s the registration is sent and
        // succeeds.
        manager().lastRegTime = System.currentTimeMillis() / 1000 - 59;
        assertEquals("error", confirm("张三", good));
        manager().lastRegTime -= 1;
        assertEquals("success", confirm("张三", good));
    }

    @Test
    public void canPayAndGettersFollowTheLimitsUnlessAdultOrSwitchedOff() throws Exception {
        // The switch answer comes first, so a late answer cannot overwrite the fields set below.
        until(() -> manager().switchState == 1);
        ZenvaRioManager m = manager();
        // amount is what has been spent; leftAmount() returns leftAmount − amount, here 400 − 350
        // = 50.
        m.userType = "3";
        m.maxAmount = 100;
        m.leftAmount = 400;
        m.amount = 150;
        m.leftTime = 60;
        // A payment of 0 is refused, and so is 101 because it is above maxAmount (100).
        assertFalse(activity.anti_Canpay(0));
        assertFalse(activity.anti_Canpay(101));
        assertTrue(activity.anti_Canpay(100));
        m.amount = 350;
        // 350 + 100 = 450 is more than 400, but 350 + 50 fits exactly.
        assertFalse(activity.anti_Canpay(100));
        assertTrue(activity.anti_Canpay(50));
        assertEquals(50, YFZenvario.leftAmount());
        assertEquals(60, activity.anti_GetLeftTime());
        for (String type : new String[] {"0", "off"}) {
            // Both cases lift every limit: user type "0" with the switch on, and user type "3"
            // with the switch off.
            m.userType = type.equals("0") ? "0" : "3";
            m.switchOn = type.equals("0");
            assertTrue(activity.anti_Canpay(100000));
            assertEquals(Integer.MAX_VALUE, activity.anti_GetLeftTime());
            assertEquals(Integer.MAX_VALUE, YFZenvario.maxTime());
            assertEquals(Integer.MAX_VALUE, YFZenvario.maxAmount());
            assertEquals(Integer.MAX_VALUE, YFZenvario.leftAmount());
        }
    }

    @Test
    public void unacceptedTimeAndPayAreResent() throws Exception {
        String userId = register(16);
        String url = System.getProperty("anti.api.url");
        // The two reports below fail and stay in timeTotal and payTotal, and the finally block
        // restores the url for later tests.
        System.setProperty("anti.api.url", "http://127.0.0.1:1/users/"); // nothing listens there
        try {
            manager().reportTime(100);
            activity.anti_Pay(30);
        } finally {
            System.setProperty("anti.api.url", url);
        }
        settle();
        assertEquals(100, manager().timeTotal);
        assertEquals(30, manager().payTotal);
        manager().reportTime(20);
        activity.anti_Pay(20);
        // The next reports send the kept amounts together with the new ones, 100 + 20 s and 30 +
        // 20.
        until(() -> manager().timeTotal == 0 && manager().payTotal == 0);
        activity.anti_login(userId);
        until(() -> manager().amount == 0);
        // The service now has 120 s and 50 more, giving 5400 − 120 = 5280 s and 400 − 50 = 350
        // left.
        assertEquals(5400 - 120, manager().leftTime);
        assertEquals(400 - 50, manager().leftAmount);
    }
}

/*
 * Tests sign-in through activity.authorLogin, whose first argument picks the kind of account (0
 * device, 1 Google, 2 Facebook, 3 guest, 4 given id, 5 token) and whose second carries an id or
 * token. Each result comes back as a Unity message, read with await(); each failure's argument is
 * "code message". Google and Facebook start a sign-in screen that the test answers with answer();
 * the rest finish without one. The tests also read log lines, and signing out between steps makes
 * each next login start fresh.
 */
package com.obnovex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.auth.m.SType;
import com.zenratra.social.LoginCallback;
import com.zenratra.social.SocialLogin;
import com.zenratra.social.SocialUser;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

public class AccountTest extends AppTest {
    @Override
    protected void beforeStart() {
        YFAuthAgent.exitApp();
        SocialLogin.isLoggedIn();
    }

    /** Answers the sign-in screen the activity started, as that screen would. */
    private void answer(int resultCode, Intent data) {
        // The request code of the started screen is passed back as it is, so the activity can
        // route the result to the provider that asked for it.
        ShadowActivity.IntentForResult screen = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        activity.onActivityResult(screen.requestCode, resultCode, data);
    }

    private static Intent account(String id, String name) {
        return new Intent().putExtra("id", id).putExtra("name", name);
    }

    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ObnoVex/" + tag)) {
            // The messages are joined with newlines, so contains() can match a whole message by
            // including its trailing "\n", as the updateUserInfo check does.
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void authorLoginGivesEachKindOfAccount() throws Exception {
        // Device login needs ANDROID_ID; the next test clears it to reach the guest fallback.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        activity.authorLogin(0, "");
        String device = await("onAuthorLoginSucceeded");
        // A guest login while the device account is still signed in gives back the same id, not a
        // new guest.
        activity.authorLogin(3, "");
        assertEquals(device, await("onAuthorLoginSucceeded"));
        activity.authorLoginOut();
        activity.authorLogin(0, "");
        assertEquals(device, await("onAuthorLoginSucceeded"));
        activity.authorLoginOut();
        activity.authorLogin(3, "");
        String guest = await("onAuthorLoginSucceeded");
        // After signing out, a guest gets its own "Guest" plus digits id, and it is not simply the
        // device id with that prefix.
        assertTrue(guest, guest.matches("Guest\\d+") && !guest.equals("Guest" + device));
        activity.authorLoginOut();
        activity.authorLogin(4, "123");
        assertEquals("123", await("onAuthorLoginSucceeded"));
        activity.authorLoginOut();
        // An empty user id fails with code 1001 and no sign-in screen.
        activity.authorLogin(4, "");
        assertEquals("1001 The userid is empty", await("onAuthorLoginFailed"));
        activity.authorLogin(5, "wx-token");
        // A token login gives a numeric id, and the Author log records the YFUser it built.
        assertTrue(await("onAuthorLoginSucceeded").matches("\\d+"));
        assertTrue(logs("Author").contains("loginSuccess YFUser{userid="));
        assertTrue(activity.isLoginDevice());
    }

    @Test
    public void deviceLoginWithoutAndroidIdFallsBackToGuest() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        activity.authorLogin(0, "");
        assertTrue(await("onAuthorLoginSucceeded").matches("Guest\\d+"));
        // Without an ANDROID_ID, device login logs failure 1002 and then signs in as a guest.
        assertTrue(logs("loginWithDevice").contains("Failed 1002"));
    }

    @Test
    public void facebookLoginAnswersOkCancelAndError() throws Exception {
        activity.authorLogin(2, "");
        answer(Activity.RESULT_OK, account("fb-7", "Ann"));
        String id = await("onAuthorLoginSucceeded");
        assertTrue(logs("loginWithFaceBook").contains("stype=FACEBOOK, name=Ann"));
        activity.authorLoginOut();
        activity.authorLogin(2, "");
        // Signing in again with the same Facebook id gives the same user id as before.
        answer(Activity.RESULT_OK, account("fb-7", "Ann"));
        assertEquals(id, await("onAuthorLoginSucceeded"));
        activity.authorLoginOut();
        activity.authorLogin(2, "");
        answer(Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED with no extras counts as a cancellation (1003); with an "error" extra it
        // becomes code 4 carrying that text.
        assertEquals("1003 FACEBOOK login cancelled", await("onAuthorLoginFailed"));
        activity.authorLogin(2, "");
        answer(Activity.RESULT_CANCELED, new Intent().putExtra("error", "network down"));
        assertEquals("4 network down", await("onAuthorLoginFailed"));
    }

    @Test
    public void googleLoginAnswersOkCancelAndError() throws Exception {
        activity.authorLogin(1, "");
        answer(Activity.RESULT_OK, account("g-9", "Bo"));
        await("onAuthorLoginSucceeded");
        assertTrue(logs("loginWithGoogle").contains("stype=GOOGLE, name=Bo"));
        activity.authorLoginOut();
        activity.authorLogin(1, "");
        answer(Activity.RESULT_CANCELED, null);
        assertEquals("1003 GOOGLE login cancelled", await("onAuthorLoginFailed"));
        activity.authorLogin(1, "");
        // Status 16 on a cancel is still reported as a plain cancellation.
        answer(Activity.RESULT_CANCELED, new Intent().putExtra("status", 16));
        assertEquals("1003 GOOGLE login cancelled", await("onAuthorLoginFailed"));
        activity.authorLogin(1, "");
        // A non-zero status with RESULT_OK fails with that status as the code and "Status code N"
        // as the message.
        answer(Activity.RESULT_OK, new Intent().putExtra("status", 7));
        assertEquals("7 Status code 7", await("onAuthorLoginFailed"));
    }

    @Test
    public void loginOutSignsTheProvidersOut() throws Exception {
        assertFalse(activity.isLoginDevice());
        activity.authorLogin(2, "");
        answer(Activity.RESULT_OK, account("fb-1", "Cy"));
        await("onAuthorLoginSucceeded");
        assertTrue(activity.isLoginDevice());
        activity.authorLoginOut();
        assertFalse(activity.isLoginDevice());
        // Signing out also clears the Facebook access token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void updateUserInfoNeedsASignedInUser() throws Exception {
        // Before any sign-in, the update is refused, and the refusal is only logged.
        activity.author.updateUserInfo("Dee", "dee@example.org", "dee.png");
        assertTrue(logs("Author").contains("onUpdateFailed No user is signed in"));
        activity.authorLogin(3, "");
        await("onAuthorLoginSucceeded");
        activity.author.updateUserInfo("Dee", "dee@example.org", "dee.png");
        assertTrue(logs("Author").contains("updateUserInfo \n"));
        assertTrue(logs("Author").contains("name=Dee, email=dee@example.org, photoUrl=dee.png"));
    }

    @Test
    public void socialLoginRefusesOtherTypes() {
        // The anonymous callback can only write to an effectively final variable, so the code is
        // held in a one-element array.
        final int[] code = {0};
        SocialLogin.login(activity, SType.WEIXIN, new LoginCallback() {
            @Override
            public void onSuccess(SocialUser user) {
            }

            @Override
            public void onCancel(SType type) {
            }

            @Override
            public void onError(SType type, int errorCode, String message) {
                code[0] = errorCode;
            }
        });
        // The assertion runs right after login() with no waiting, so the refusal with code 3 must
        // arrive before login() returns.
        assertEquals(3, code[0]);
    }
}

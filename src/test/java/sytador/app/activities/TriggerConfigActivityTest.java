/*
 * Robolectric tests for the trigger settings screen and for AuthActivity, the sign-in screen it
 * starts. The tests open the trigger screen through the main screen using MainActivityTest's
 * helpers. Settings are checked in the "sytador" preferences, and the signed-in account and token
 * in the separate "authoris" file. Permission requests and activity results are answered by the
 * test itself, with grantPermissions, onRequestPermissionsResult or receiveResult, in the order
 * the system would deliver them. Token tests seed the platform AccountManager shadow with accounts
 * and tokens under SCOPE.
 */
package sytador.app.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sytador.app.activities.MainActivityTest.idle;
import static sytador.app.activities.MainActivityTest.next;
import static sytador.app.activities.MainActivityTest.prefs;
import static sytador.app.activities.MainActivityTest.startAgreed;
import static sytador.app.activities.MainActivityTest.tap;
import static sytador.app.activities.MainActivityTest.text;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sytador.app.R;
import sytador.app.extra.javamail.AuthActivity;

@RunWith(RobolectricTestRunner.class)
public class TriggerConfigActivityTest {

    /**
     * This is the auth-token type that tokens are stored under in AccountManager; only a token
     * stored under this type ends up saved in the auth preferences.
     */
    static final String SCOPE = "oauth2:https://www.googleapis.com/auth/gmail.send";

    /**
     * Holds accountName, token and the refreshToken flag that AuthActivity reads.
     */
    static SharedPreferences auth() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("authoris", Context.MODE_PRIVATE);
    }

    /**
     * Opens the trigger screen by tapping through the main screen, with consent set, so it
     * receives the intent the main screen sends.
     */
    static TriggerConfigActivity open() {
        MainActivity main = startAgreed();
        tap(main, R.id.btTrigger);
        return next(main, TriggerConfigActivity.class).get();
    }

    /**
     * Grants to the application, so permission checks pass; a request already in flight still has
     * to be answered with onRequestPermissionsResult.
     */
    static void grantStorage(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void thresholdAndTimesAreSavedAndCancelRestoresTheThreshold() {
        TriggerConfigActivity trigger = open();
        // The threshold opens at 65 dB, and each tap moves it by 1 dB and saves it at once: 65 + 1
        // - 1 - 1 = 64.
        tap(trigger, R.id.cbUpTriggerThreshold);
        assertEquals("66 dB", text(trigger, R.id.tvDbTriggerThreshold));
        tap(trigger, R.id.cbDownTriggerThreshold);
        tap(trigger, R.id.cbDownTriggerThreshold);
        assertEquals(64f, prefs().getFloat("triggerThreshold", 0), 0);

        ((SeekBar) trigger.findViewById(R.id.sbWait)).setProgress(2);
        // The bar's listener saves the step index itself, here 2, while the label shows the time
        // it stands for.
        assertEquals(2, prefs().getInt("waitTime", 0));
        assertEquals("5 minutes", text(trigger, R.id.tvWait));
        ((SeekBar) trigger.findViewById(R.id.sbTime)).setProgress(1);
        assertEquals(1, prefs().getInt("recordTime", 0));
        assertEquals("1 minute", text(trigger, R.id.tvTime));

        // Cancel writes back the 65 dB the screen opened with and closes the screen.
        tap(trigger, R.id.btCancel);
        assertEquals(65f, prefs().getFloat("triggerThreshold", 0), 0);
        assertTrue(trigger.isFinishing());
    }

    @Test
    public void recordingIsSavedOnlyWithBothStoragePermissions() {
        // Only write access is granted, so ticking recording requests just the missing read
        // permission and saves nothing yet, leaving the time bar disabled.
        grantStorage(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TriggerConfigActivity trigger = open();
        View timeBar = trigger.findViewById(R.id.sbTime);
        tap(trigger, R.id.cbTriggerRecording);
        assertFalse(prefs().contains("triggerRecording"));
        assertFalse(timeBar.isEnabled());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(trigger).getLastRequestedPermission().requestedPermissions[0]);

        grantStorage(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission answer is delivered by hand with request code 1884, as the system would
        // after the user grants access; only then is recording saved and its controls enabled.
        trigger.onRequestPermissionsResult(1884, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(timeBar.isEnabled());
        assertTrue(prefs().getBoolean("triggerRecording", false));
        assertTrue(trigger.findViewById(R.id.cbSendAudio).isEnabled());

        // Off and on again with both permissions held needs no request, so recording is saved at
        // once and the time label shows 30 seconds.
        tap(trigger, R.id.cbTriggerRecording);
        tap(trigger, R.id.cbTriggerRecording);
        assertTrue(prefs().getBoolean("triggerRecording", false));
        assertTrue(trigger.findViewById(R.id.cbSendAudio).isEnabled());
        assertEquals("30 seconds", text(trigger, R.id.tvTime));
    }

    @Test
    public void withNeitherStoragePermissionOneRequestAsksForBoth() {
        // With neither permission held, a single request asks for write first, then read.
        TriggerConfigActivity trigger = open();
        tap(trigger, R.id.cbTriggerRecording);
        ShadowActivity.PermissionsRequest request = shadowOf(trigger).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);

        grantStorage(request.requestedPermissions);
        // The answer reuses the request's own code and permissions, so this test does not depend
        // on what the code is.
        trigger.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(trigger.findViewById(R.id.sbTime).isEnabled());
        assertTrue(prefs().getBoolean("triggerRecording", false));
    }

    @Test
    public void okChecksTheMailFormThenSavesEveryField() {
        // An account and token are stored before the screen opens.
        auth().edit().putString("accountName", "me@example.com").putString("token", "t").apply();
        TriggerConfigActivity trigger = open();
        tap(trigger, R.id.btOk);
        // The default true shows that OK with untouched fields wrote triggerActive as false.
        assertFalse(prefs().getBoolean("triggerActive", true));

        trigger = open();
        tap(trigger, R.id.cbSendTriggerEmail);
        assertEquals(View.VISIBLE, trigger.findViewById(R.id.llEmailSettings).getVisibility());
        // With mail ticked and the address empty, OK shows the field_empty toast instead of
        // saving.
        tap(trigger, R.id.btOk);
        assertEquals(trigger.getString(R.string.field_empty), ShadowToast.getTextOfLatestToast());

        EditText to = trigger.findViewById(R.id.etToEmail);
        to.setText("not an address");
        tap(trigger, R.id.btOk);
        // A text that is not an address shows invalid_email, and the screen stays open.
        assertEquals(trigger.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(trigger.isFinishing());

        to.setText("you@example.com");
        ((EditText) trigger.findViewById(R.id.etToSubject)).setText("Trigger");
        ((EditText) trigger.findViewById(R.id.etToMessage)).setText("Loud sound");
        // With every field valid, OK saves them all and closes; sendAudio is false because only
        // the mail option was ticked.
        tap(trigger, R.id.btOk);
        assertTrue(trigger.isFinishing());
        assertTrue(prefs().getBoolean("triggerNotification", false));
        assertFalse(prefs().getBoolean("sendAudio", true));
        assertTrue(prefs().getBoolean("triggerActive", false));
        assertEquals(65f, prefs().getFloat("triggerThreshold", 0), 0);
        assertEquals("you@example.com", prefs().getString("toEmail", null));
        assertEquals("Trigger", prefs().getString("toSubject", null));
        assertEquals("Loud sound", prefs().getString("toMessage", null));
    }

    @Test
    public void changeAccountChoosesAGoogleAccountAndStoresItsToken() {
        // A device account has a token under SCOPE, while the auth preferences still hold an older
        // account and token.
        Account account = new Account("me@gmail.com", "com.google");
        ShadowAccountManager accounts = shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()));
        accounts.addAccount(account);
        AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account, SCOPE, "token-1");
        auth().edit().putString("accountName", "old@gmail.com").putString("token", "old").apply();

        TriggerConfigActivity trigger = open();
        tap(trigger, R.id.btChangeAccount);
        // Changing the account clears the stored name and token before starting the sign-in screen
        // for a result.
        assertNull(auth().getString("accountName", null));
        assertNull(auth().getString("token", null));
        ShadowActivity.IntentForResult toAuth = shadowOf(trigger).peekNextStartedActivityForResult();
        assertEquals(1882, toAuth.requestCode);

        AuthActivity authActivity = next(trigger, AuthActivity.class).get();
        // The sign-in screen opens the account chooser with code 1601; once the chooser returns a
        // name, the token lookup finishes only when the looper runs, hence idle(0).
        ShadowActivity.IntentForResult chooser = shadowOf(authActivity).getNextStartedActivityForResult();
        assertEquals(1601, chooser.requestCode);
        shadowOf(authActivity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "me@gmail.com"));
        idle(0);
        assertEquals("me@gmail.com", auth().getString("accountName", null));
        assertEquals("token-1", auth().getString("token", null));
        assertTrue(authActivity.isFinishing());

        // The sign-in screen's result carries no data, yet the trigger screen shows the new
        // account, which it reads back from the auth preferences.
        shadowOf(trigger).receiveResult(toAuth.intent, Activity.RESULT_CANCELED, null);
        assertEquals("me@gmail.com", text(trigger, R.id.tvFromEmail));
    }

    @Test
    public void cancelledChooserWithoutAccountUnticksBothMailOptions() {
        // With both mail options ticked and no account stored, opening the screen starts the
        // sign-in screen straight away.
        prefs().edit().putBoolean("triggerNotification", true).putBoolean("sendAudio", true).apply();
        TriggerConfigActivity trigger = open();
        ShadowActivity.IntentForResult toAuth = shadowOf(trigger).peekNextStartedActivityForResult();
        assertEquals(1882, toAuth.requestCode);

        AuthActivity authActivity = next(trigger, AuthActivity.class).get();
        ShadowActivity.IntentForResult chooser = shadowOf(authActivity).getNextStartedActivityForResult();
        // When the chooser is cancelled, the sign-in screen closes; on its cancelled result the
        // trigger screen unticks both mail options and hides the mail settings.
        shadowOf(authActivity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertTrue(authActivity.isFinishing());

        shadowOf(trigger).receiveResult(toAuth.intent, Activity.RESULT_CANCELED, null);
        assertFalse(((CheckBox) trigger.findViewById(R.id.cbSendTriggerEmail)).isChecked());
        assertFalse(((CheckBox) trigger.findViewById(R.id.cbSendAudio)).isChecked());
        assertEquals(View.GONE, trigger.findViewById(R.id.llEmailSettings).getVisibility());
    }

    @Test
    public void refreshTokenInvalidatesTheOldTokenAndStoresANewOne() {
        Account account = new Account("me@gmail.com", "com.google");
        AccountManager manager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(manager).addAccount(account);
        // The same value "old" is stored under another token type, so a token invalidated by value
        // is cleared there as well.
        manager.setAuthToken(account, "other", "old");
        manager.setAuthToken(account, SCOPE, "token-2");
        auth().edit().putString("accountName", "me@gmail.com").putString("token", "old")
                .putBoolean("refreshToken", true).apply();

        // With refreshToken set, creating the sign-in screen invalidates the stored token, then
        // stores the fresh one for SCOPE, token-2, once the looper runs.
        AuthActivity authActivity = org.robolectric.Robolectric.setupActivity(AuthActivity.class);
        idle(0);
        assertNull(manager.peekAuthToken(account, "other"));
        assertEquals("token-2", auth().getString("token", null));
        assertTrue(authActivity.isFinishing());
    }

    @Test
    public void refreshForAnAccountNoLongerOnTheDeviceOpensTheChooser() {
        // The stored account is not on the device, so the refresh falls back to the account
        // chooser with its usual code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        auth().edit().putString("accountName", "gone@gmail.com").putString("token", "old")
                .putBoolean("refreshToken", true).apply();

        AuthActivity authActivity = org.robolectric.Robolectric.setupActivity(AuthActivity.class);
        assertEquals(1601, shadowOf(authActivity).getNextStartedActivityForResult().requestCode);
    }
}

/*
 * Robolectric tests that drive the app's screens by tapping views and check the result in the
 * app's "sytador" preferences and in the intents each screen starts or returns. The tests cover
 * the first-launch disclaimer, the rating dialog, the menu-to-purchase result chain and the
 * purchase picker. The static helpers here are shared with TriggerConfigActivityTest. startAgreed
 * and next must run before any tap on the screen they return, because next builds the started
 * activity from the pending intent. Delayed finishes only happen after idle advances the paused
 * main looper.
 */
package sytador.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import sytador.app.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opens the same private preferences file the activities use; Robolectric gives each test a
     * fresh application, so each test starts with it empty.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sytador", Context.MODE_PRIVATE);
    }

    /** Starts the app past the disclaimer, as after the first launch. */
    static MainActivity startAgreed() {
        // Consent has to be written before setupActivity, which runs onCreate through onResume, so
        // MainActivity reads it at startup and opens no disclaimer.
        prefs().edit().putBoolean("disclaimerConsent", true).apply();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /** Creates and shows the activity that the given one started last, as the system would. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Peeking leaves the intent queued, so a caller that peeked it earlier can still hand it
        // to receiveResult; if nothing was started, the next line throws on null.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the captured intent gives the new activity the same extras the system
        // would deliver, and setup takes it through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Runs every main-looper task posted with a delay that falls inside the window; the tests use
     * 1500 ms so that delayed finishes and text changes have happened.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The click listener runs synchronously, so its effects can be asserted on the very next line.
     */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The cast also covers CheckBoxes, which are TextViews.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartOpensTheDisclaimerWhoseConsentLaterStartsSkip() {
        // With empty preferences there is no consent, so creating the main screen starts the
        // disclaimer dialog.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        DialogActivity disclaimer = next(main, DialogActivity.class).get();
        assertTrue(disclaimer.getIntent().getBooleanExtra("disclaimer", false));
        assertEquals("Welcome!" + System.lineSeparator() + "Please read this first", text(disclaimer, R.id.tvTitle));

        // The first tap on the yes box stores consent, counts launch 1, swaps in the
        // hearing-protection text and hides the no box.
        tap(disclaimer, R.id.cbRateYes);
        assertTrue(prefs().getBoolean("disclaimerConsent", false));
        assertEquals(1, prefs().getInt("launchTimes", 0));
        assertEquals(disclaimer.getString(R.string.hearing_protection), text(disclaimer, R.id.tvText));
        assertEquals(View.GONE, disclaimer.findViewById(R.id.cbRateNo).getVisibility());

        // The second tap on the same box shows the starting text, and the dialog closes itself
        // once 1500 ms of looper time have passed.
        tap(disclaimer, R.id.cbRateYes);
        assertEquals(disclaimer.getString(R.string.starting_app), text(disclaimer, R.id.tvText));
        idle(1500);
        assertTrue(disclaimer.isFinishing());

        // The queue is cleared so the null check below only sees what a second MainActivity
        // starts; with consent stored, it starts nothing.
        shadowOf(main).clearNextStartedActivities();
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity());
    }

    @Test
    public void ratingDialogCountsShowsOpensTheStoreAndThanksOnReturn() {
        MainActivity main = startAgreed();
        tap(main, R.id.btRate);
        // Each opening of the rating dialog increments ratingDialogs, so this first one makes it 1
        // and the second below makes it 2.
        DialogActivity declined = next(main, DialogActivity.class).get();
        assertEquals(1, prefs().getInt("ratingDialogs", 0));
        assertTrue(text(declined, R.id.tvText).startsWith("Sytador "));
        // Tapping no finishes the dialog at once, without waiting on the looper.
        tap(declined, R.id.cbRateNo);
        assertTrue(declined.isFinishing());

        tap(main, R.id.btRate);
        ActivityController<DialogActivity> controller = next(main, DialogActivity.class);
        DialogActivity rating = controller.get();
        assertEquals(2, prefs().getInt("ratingDialogs", 0));
        // Unlike the disclaimer after consent, the rating dialog is still open after 1500 ms, so
        // it waits for a choice.
        idle(1500);
        assertFalse(rating.isFinishing());

        // Yes starts a view intent for the app's store page and stores ratingComplete before the
        // user comes back.
        tap(rating, R.id.cbRateYes);
        Intent store = shadowOf(rating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=sytador.app", store.getDataString());
        assertTrue(prefs().getBoolean("ratingComplete", false));

        // Pausing and resuming stands in for returning from the store; on resume the dialog shows
        // its thanks and closes after the delay.
        controller.pause().resume();
        assertEquals(rating.getString(R.string.thanks), text(rating, R.id.tvText));
        idle(1500);
        assertTrue(rating.isFinishing());
    }

    @Test
    public void menuPurchaseSetsFeaturesOnlyWhenTheStoreIsPaid() {
        MainActivity main = startAgreed();
        tap(main, R.id.btMenu);
        // The menu intent is kept, because results for main are delivered against it three times
        // below.
        Intent menuIntent = shadowOf(main).peekNextStartedActivity();
        MenuActivity menu = next(main, MenuActivity.class).get();

        // Choosing remove-ads hides the menu content and starts the purchase screen, whose intent
        // is also kept for its result.
        tap(menu, R.id.cbRemoveAds);
        assertEquals(View.GONE, menu.findViewById(R.id.llvContent).getVisibility());
        Intent purchaseIntent = shadowOf(menu).peekNextStartedActivity();
        RemoveAdsActivity purchase = next(menu, RemoveAdsActivity.class).get();
        // Ticking remove-ads picks product a, and purchase confirms it; the screen then finishes
        // after the delay with the pick in its result intent.
        tap(purchase, R.id.cbRemoveAds);
        tap(purchase, R.id.cbPurchase);
        idle(1500);
        assertTrue(purchase.isFinishing());

        // Handing the purchase screen's result to the menu makes the menu set its own result,
        // carrying the selection "purchase" and the product id.
        shadowOf(menu).receiveResult(purchaseIntent, Activity.RESULT_OK, shadowOf(purchase).getResultIntent());
        Intent choice = shadowOf(menu).getResultIntent();
        assertEquals("purchase", choice.getStringExtra("menuSelection"));
        assertEquals("managed.product.a", choice.getStringExtra("purchaseSelection"));

        // the store answers unpaid
        shadowOf(main).receiveResult(menuIntent, Activity.RESULT_OK, choice);
        // The billing service has not been told any product is paid, so a purchase of product a
        // sets no feature flag.
        assertFalse(prefs().getBoolean("purchased_a", false));

        // Once b_c is marked paid, the same result intent is reused with that product, and it
        // turns on purchased_r and purchased_t while purchased_a stays off.
        main.billing.markPaid("managed.product.b_c");
        choice.putExtra("purchaseSelection", "managed.product.b_c");
        shadowOf(main).receiveResult(menuIntent, Activity.RESULT_OK, choice);
        assertFalse(prefs().getBoolean("purchased_a", false));
        assertTrue(prefs().getBoolean("purchased_r", false));
        assertTrue(prefs().getBoolean("purchased_t", false));

        // A bare menu result of exit_app finishes the main screen.
        shadowOf(main).receiveResult(menuIntent, Activity.RESULT_OK, new Intent().putExtra("menuSelection", "exit_app"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void purchaseDialogPricesThePickHidesOwnedFeaturesAndNeedsRecordingForTrigger() {
        startAgreed();
        // purchased_a is stored before the purchase screen is created, so the screen hides the
        // remove-ads option for a feature already owned.
        prefs().edit().putBoolean("purchased_a", true).apply();
        RemoveAdsActivity purchase = Robolectric.setupActivity(RemoveAdsActivity.class);
        CheckBox trigger = purchase.findViewById(R.id.cbAddTrigger);
        assertEquals(View.GONE, purchase.findViewById(R.id.cbRemoveAds).getVisibility());
        // The trigger option stays disabled until recording is picked.
        assertFalse(trigger.isEnabled());

        // With nothing selected, the purchase box does not stay ticked.
        tap(purchase, R.id.cbPurchase);
        assertFalse(((CheckBox) purchase.findViewById(R.id.cbPurchase)).isChecked());

        // Recording enables trigger, and the two together select b_c; its 4,990,000 micros in EUR
        // divided by 1,000,000 give the €4.99 shown.
        tap(purchase, R.id.cbAddRecording);
        assertTrue(trigger.isEnabled());
        tap(purchase, R.id.cbAddTrigger);
        assertEquals("managed.product.b_c", purchase.selectedProduct);
        assertEquals("€4.99", text(purchase, R.id.tvSum));

        // Unticking recording also unticks and disables trigger, and clears the selection to an
        // empty string.
        tap(purchase, R.id.cbAddRecording);
        assertFalse(trigger.isChecked());
        assertFalse(trigger.isEnabled());
        assertEquals("", purchase.selectedProduct);
    }
}

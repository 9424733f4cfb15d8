/*
 * The main screen: onCreate loads the "sytador" preferences, copies the store's prices into them,
 * shows the disclaimer dialog until consent is stored, and routes four buttons through one
 * listener. Only the menu is started for a result. Its choice comes back to onActivityResult,
 * which either finishes the activity or runs a purchase and records which features it unlocked.
 * onResult, the mail task's callback, turns a successful send into an audio event.
 */
package sytador.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import app.audio.AudioEvents;
import app.billing.BillingService;
import sytador.app.R;
import sytador.app.extra.javamail.SendMailTask;

/**
 * The main screen: the spectrum and the buttons that open every other screen.
 */
public class MainActivity extends Activity implements SendMailTask.MailResultListener {

    /**
     * The request code of the menu, whose choice comes back to onActivityResult
     */
    static final int menuRequest = 1;

    /**
     * Assigned in onCreate before storePrices runs, so storePrices and onActivityResult both
     * depend on onCreate having run first.
     */
    SharedPreferences prefs;

    /**
     * Created with the activity; it is queried for prices on each creation and performs the
     * purchases chosen in the menu.
     */
    BillingService billing = new BillingService();

    /**
     * Stores the store's prices and currency where RemoveAdsActivity reads them
     */
    private void storePrices() {
        prefs.edit()
                .putLong("priceMicrosAds", billing.getPriceMicros("managed.product.a"))
                .putLong("priceMicrosRec", billing.getPriceMicros("managed.product.b"))
                .putLong("priceMicrosTrg", billing.getPriceMicros("managed.product.c"))
                .putLong("priceMicrosAdsRec", billing.getPriceMicros("managed.product.a_b"))
                .putLong("priceMicrosRecTrg", billing.getPriceMicros("managed.product.b_c"))
                .putLong("priceMicrosAdsRecTrg", billing.getPriceMicros("managed.product.a_b_c"))
                .putString("currencyCode", billing.getCurrencyCode())
                .apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("sytador", Context.MODE_PRIVATE);
        // Must follow the assignment of prefs above, because storePrices writes through it.
        storePrices();

        // While the consent flag is false, each creation of this activity opens the disclaimer
        // dialog again.
        if (!prefs.getBoolean("disclaimerConsent", false)) {
            startActivity(new Intent(this, DialogActivity.class).putExtra("disclaimer", true));
        }

        // One listener serves all four buttons and dispatches on the view id; only btMenu is
        // started with menuRequest, so only its result reaches onActivityResult.
        View.OnClickListener opener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btMenu:
                        startActivityForResult(new Intent(MainActivity.this, MenuActivity.class), menuRequest);
                        break;
                    case R.id.btTrigger:
                        startActivity(new Intent(MainActivity.this, TriggerConfigActivity.class));
                        break;
                    case R.id.btRecordings:
                        startActivity(new Intent(MainActivity.this, FilesActivity.class));
                        break;
                    case R.id.btRate:
                        // The same dialog activity as the disclaimer, but started without the
                        // "disclaimer" extra.
                        startActivity(new Intent(MainActivity.this, DialogActivity.class));
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.btMenu).setOnClickListener(opener);
        findViewById(R.id.btTrigger).setOnClickListener(opener);
        findViewById(R.id.btRecordings).setOnClickListener(opener);
        findViewById(R.id.btRate).setOnClickListener(opener);
    }

    /**
     * The menu has saved its toggles itself; exit and purchase are carried out here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled menu end here, before data is read.
        if (requestCode != menuRequest || resultCode != RESULT_OK) {
            return;
        }
        // A selection other than "exit_app" or "purchase" does nothing.
        String selection = data.getStringExtra("menuSelection");
        if ("exit_app".equals(selection)) {
            finish();
        } else if ("purchase".equals(selection)) {
            String product = data.getStringExtra("purchaseSelection");
            // The flags are written only when purchase returns true, so a failed or cancelled
            // purchase changes nothing.
            if (billing.purchase(product)) {
                // the id ends in its features: a = remove ads, b = recording, c = trigger
                String features = product.substring(product.lastIndexOf('.') + 1);
                // Only the part after the last dot is tested, so the letters in "managed.product"
                // never match; for "managed.product.a_b" the suffix is "a_b", which sets
                // purchased_a and purchased_r and leaves purchased_t as it was.
                SharedPreferences.Editor editor = prefs.edit();
                if (features.contains("a")) editor.putBoolean("purchased_a", true);
                if (features.contains("b")) editor.putBoolean("purchased_r", true);
                if (features.contains("c")) editor.putBoolean("purchased_t", true);
                editor.apply();
            }
        }
    }

    /**
     * Hands a sent message on to the audio event listeners
     */
    @Override
    public void onResult(boolean success) {
        // A failed send produces no event; both numeric arguments are zero.
        if (success) {
            AudioEvents.notifyEvent(AudioEvents.AudioEvent.MESSAGE_SENT, 0, 0);
        }
    }
}

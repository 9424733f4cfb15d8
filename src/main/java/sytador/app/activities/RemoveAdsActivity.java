package sytador.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import sytador.app.R;

/**
 * The activity displaying the purchase dialog for removing ads and unlocking premium features
 */
public class RemoveAdsActivity extends Activity {

    /**
     * The main activity's shared preferences
     */
    SharedPreferences prefs;

    /**
     * UI elements
     */
    TextView titleView;
    TextView sumView;
    CheckBox removeAdsBox;
    CheckBox addRecordingBox;
    CheckBox addTriggerBox;
    CheckBox purchaseBox;
    CheckBox laterBox;
    LinearLayout contentLayout;
    Handler handler;

    /**
     * String indicating the item set selected at the bottom of the dialog
     */
    String selectedProduct;

    /**
     * Takes the active state of the check boxes and updates the selectedProduct field based on which combination of check
     * boxes is activated. Also calculates the sum to be displayed in the dialog at the bottom of the purchase window
     * @return A string indicating which set of features was selected by the user
     */
    private String updateSelectedProduct(){
        boolean withAds = removeAdsBox.isChecked() && !prefs.getBoolean("purchased_a",false);
        boolean withRecording = addRecordingBox.isChecked() && !prefs.getBoolean("purchased_r",false);
        boolean withTrigger = addTriggerBox.isChecked() && !prefs.getBoolean("purchased_t",false);
        long sum = 0;
        String product = "";
        if(withAds && !withRecording && !withTrigger){
            sum = prefs.getLong("priceMicrosAds", 0);
            product = "managed.product.a";
        }
        if(!withAds && withRecording && !withTrigger){
            sum = prefs.getLong("priceMicrosRec", 0);
            product = "managed.product.b";
        }
        if(!withAds && !withRecording && withTrigger){
            sum = prefs.getLong("priceMicrosTrg", 0);
            product = "managed.product.c";
        }
        if(withAds && withRecording && !withTrigger){
            sum = prefs.getLong("priceMicrosAdsRec", 0);
            product = "managed.product.a_b";
        }
        if(withAds && !withRecording && withTrigger){
            sum = prefs.getLong("priceMicrosTrg", 0);
            product = "managed.product.a_c";
        }
        if(!withAds && withRecording && withTrigger){
            sum = prefs.getLong("priceMicrosRecTrg", 0);
            product = "managed.product.b_c";
        }
        if(withAds && withRecording && withTrigger){
            sum = prefs.getLong("priceMicrosAdsRecTrg", 0);
            product = "managed.product.a_b_c";
        }

        NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.getDefault());
        // Currency.getInstance throws IllegalArgumentException unless currencyCode holds a valid
        // ISO 4217 code, so that preference must be stored before this dialog opens.
        formatter.setCurrency(Currency.getInstance(prefs.getString("currencyCode", "")));
        // Prices are kept in micros: 1990000 divided by 1000000 displays as 1.99 in the stored
        // currency.
        String formattedSum = formatter.format(sum/1000000f);
        sumView.setText(formattedSum);
        selectedProduct = product;

        return product;
    }

    /**
     * Trigger can be picked only when recording is already owned. Otherwise it starts disabled,
     * and checking addRecordingBox enables it.
     */
    private void refreshPurchaseState(){
        // Remove all check boxes that are not necessary to make and indicate to the user what has already been purchased
        if(prefs.getBoolean("purchased_a",false)){
            removeAdsBox.setVisibility(View.GONE);
        }
        if(prefs.getBoolean("purchased_r",false)){
            addRecordingBox.setVisibility(View.GONE);
            addTriggerBox.setEnabled(true);
        } else {
            addTriggerBox.setEnabled(false);
        }
        if(prefs.getBoolean("purchased_t",false)){
            addTriggerBox.setVisibility(View.GONE);
        }
        updateSelectedProduct();
    }

    /**
     * Shrinks at 1000 ms and finishes at 1500 ms, after the 500 ms shrink. The result is set
     * before this is called, so it is delivered on finish.
     */
    private void closeWithThanks(){
        // Replace the contents of the window to display a "thank you" message
        titleView.setText(getResources().getString(R.string.thanks));
        laterBox.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            // Using the y-axis here as well just to make it almost look like its going into a dot
            @Override
            public void run() {
                contentLayout.animate().scaleX(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                contentLayout.animate().scaleY(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        overridePendingTransition(R.anim.stay_still, R.anim.stay_still);
        prefs = getSharedPreferences("sytador", Context.MODE_PRIVATE);

        purchaseBox = findViewById(R.id.cbPurchase);
        laterBox = findViewById(R.id.cbLater);
        removeAdsBox = findViewById(R.id.cbRemoveAds);
        addRecordingBox = findViewById(R.id.cbAddRecording);
        addTriggerBox = findViewById(R.id.cbAddTrigger);
        titleView = findViewById(R.id.tvTitle);
        sumView = findViewById(R.id.tvSum);
        contentLayout = findViewById(R.id.llvContent);
        contentLayout.setScaleX(0);
        contentLayout.setScaleY(0);
        contentLayout.animate().scaleX(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        contentLayout.animate().scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

        handler = new Handler();

        // This must run after every view is found and prefs is set, because it hides boxes and
        // writes sumView.
        refreshPurchaseState();

        removeAdsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelectedProduct();
            }
        });

        addRecordingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addRecordingBox.isChecked()) {
                    // The trigger feature requires recording
                    addTriggerBox.setEnabled(true);
                } else {
                    // Make sure trigger can only be selected if recording is selected as well
                    addTriggerBox.setChecked(false);
                    addTriggerBox.setEnabled(false);
                }
                updateSelectedProduct();
            }
        });

        addTriggerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSelectedProduct();
            }
        });

        purchaseBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (purchaseBox.isChecked()) {
                    // Make sure a product was selected
                    if(selectedProduct.equals("")){
                        purchaseBox.setChecked(false);
                        return;
                    }
                    // Return the selected product to the calling activity
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("purchaseSelection", selectedProduct);
                    // Only the product id is returned. This activity never writes the purchased_*
                    // flags.
                    setResult(Activity.RESULT_OK, resultIntent);
                    closeWithThanks();
                }
            }
        });

        laterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(laterBox.isChecked()){
                    // Finishing without setResult returns RESULT_CANCELED to the menu.
                    finish();
                }
            }
        });
    }
}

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

import sytador.app.R;

/**
 * The activity displaying the hamburger menu
 */
public class MenuActivity extends Activity {

    /**
     * The main activity's shared preferences
     */
    SharedPreferences prefs;

    /**
     * UI elements
     */
    CheckBox removeAdsBox;
    CheckBox soundFlashingBox;
    CheckBox layoutBox;
    LinearLayout optionsLayout;
    LinearLayout contentLayout;
    LinearLayout wrapperLayout;
    CheckBox toggleRecordBox;
    CheckBox toggleBoosterBox;
    CheckBox exitAppBox;

    /**
     * Finish the activity and return the selected menu item to the main activity as an extra to the result intent
     */
    private void finishWithSelection(String selection){
        Intent resultIntent = new Intent();
        switch(selection){
            case "sound_flashing":
                resultIntent.putExtra("menuSelection", "sound_flashing");
                break;
            case "toggle_record_tab":
                resultIntent.putExtra("menuSelection","toggle_record_tab");
                break;
            case "toggle_booster_slider":
                resultIntent.putExtra("menuSelection","toggle_booster_slider");
                break;
            case "exit_app":
                resultIntent.putExtra("menuSelection","exit_app");
                break;
            default:
                break;
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Request code 1 is the purchase dialog opened from removeAdsBox. On RESULT_OK the chosen
     * product is forwarded as "purchase". Any other result just closes the menu, since its content
     * was hidden when the dialog opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1){
            if (resultCode == RESULT_OK) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("menuSelection","purchase");
                // data is read only on RESULT_OK, and RemoveAdsActivity sets RESULT_OK only
                // together with purchaseSelection.
                resultIntent.putExtra("purchaseSelection", data.getStringExtra("purchaseSelection"));
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
            finish();
        }
    }

    /**
     * Each setting is saved and reported at once through finishWithSelection. A tap outside
     * finishes without setResult, which returns RESULT_CANCELED.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Both transitions are stay_still, so only the scale animation is seen.
        overridePendingTransition(R.anim.stay_still, R.anim.stay_still);
        prefs = getSharedPreferences("sytador", Context.MODE_PRIVATE);

        wrapperLayout = findViewById(R.id.llWrapper);
        contentLayout = findViewById(R.id.llvContent);
        optionsLayout = findViewById(R.id.llLayoutOptions);
        removeAdsBox = findViewById(R.id.cbRemoveAds);
        soundFlashingBox = findViewById(R.id.cbSoundFlashing);
        layoutBox = findViewById(R.id.cbLayout);
        toggleRecordBox = findViewById(R.id.cbToggleRecord);
        toggleBoosterBox = findViewById(R.id.cbToggleBoosterSlider);
        exitAppBox = findViewById(R.id.cbExitApp);

        // The layout options start hidden and are revealed only through layoutBox.
        optionsLayout.setVisibility(View.GONE);

        layoutBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Show or hide the layout options with a scale animation when the layout box is toggled
                if(layoutBox.isChecked()){
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsLayout.setScaleX(0);
                    optionsLayout.setScaleY(0);
                    optionsLayout.animate().scaleX(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                    optionsLayout.animate().scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                } else {
                    optionsLayout.setScaleX(1);
                    optionsLayout.setScaleY(1);
                    optionsLayout.animate().scaleX(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                    optionsLayout.animate().scaleY(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                    // GONE waits 500 ms so the shrink animation can finish before the view leaves
                    // the layout, unless the box was checked again meanwhile.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!layoutBox.isChecked()) {
                                optionsLayout.setVisibility(View.GONE);
                            }
                        }
                    }, 500);
                }
            }
        });

        contentLayout.setScaleX(0);
        contentLayout.setScaleY(0);
        contentLayout.animate().scaleX(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        contentLayout.animate().scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

        // The remove-ads entry disappears only when all three of a, r and t have been bought.
        if(prefs.getBoolean("purchased_a",false) && prefs.getBoolean("purchased_r",false) && prefs.getBoolean("purchased_t",false)){
            removeAdsBox.setVisibility(View.GONE);
        }

        removeAdsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start the purchase activity
                if (removeAdsBox.isChecked()) {
                    Intent purchaseIntent = new Intent(MenuActivity.this, RemoveAdsActivity.class);
                    startActivityForResult(purchaseIntent, 1);
                    contentLayout.setVisibility(View.GONE);
                    // Unchecking keeps the box from showing as checked behind the purchase dialog.
                    removeAdsBox.setChecked(false);
                    // When the removeAdsBox was switched to checked, this will open the purchase activity
                    // with the request code 1. The menu content is also hidden to avoid animation clashes
                }
            }
        });

        if(prefs.getBoolean("purchased_a",false) && prefs.getBoolean("purchased_r",false) && prefs.getBoolean("purchased_t",false)){
            removeAdsBox.setVisibility(View.GONE);
        }

        // Sound flashing defaults to off, while the record tab and booster slider below default to
        // shown. Each toggle is written to prefs before the selection is returned, so the stored
        // value is already updated when the caller handles it.
        soundFlashingBox.setChecked(prefs.getBoolean("soundFlashing",false));
        soundFlashingBox.setOnClickListener(new View.OnClickListener() {
            @Override
            // Store the sound flashing setting and return the selection to the main activity
            public void onClick(View view) {
                if (soundFlashingBox.isChecked()) {
                    prefs.edit().putBoolean("soundFlashing", true).apply();
                } else {
                    prefs.edit().putBoolean("soundFlashing", false).apply();
                }
                finishWithSelection("sound_flashing");
            }
        });

        // Will cause record tab to toggle as well as returning the selection to the main activity for immediate effect
        toggleRecordBox.setChecked(prefs.getBoolean("showRecordTab",true));
        toggleRecordBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toggleRecordBox.isChecked()) {
                    prefs.edit().putBoolean("showRecordTab", true).apply();
                } else {
                    prefs.edit().putBoolean("showRecordTab", false).apply();
                }
                finishWithSelection("toggle_record_tab");
            }
        });

        // Will cause booster slider to toggle as well as returning the selection to the main activity for immediate effect
        toggleBoosterBox.setChecked(prefs.getBoolean("showBoosterSlider",true));
        toggleBoosterBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toggleBoosterBox.isChecked()) {
                    prefs.edit().putBoolean("showBoosterSlider", true).apply();
                } else {
                    prefs.edit().putBoolean("showBoosterSlider", false).apply();
                }
                finishWithSelection("toggle_booster_slider");
            }
        });

        // The exit choice is only reported to the caller. This activity never ends the app itself.
        exitAppBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(exitAppBox.isChecked()){
                    finishWithSelection("exit_app");
                }
            }
        });

        // clicking outside of the menu window to close the activity and return to the app
        wrapperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}

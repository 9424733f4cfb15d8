package sytador.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import sytador.app.R;

/**
 * Activity to display the rating and disclaimer dialogs.
 */
public class DialogActivity extends Activity {

    /**
     * The main activity's shared preferences
     */
    SharedPreferences prefs;

    /**
     * A boolean indicator for whether this dialog is the disclaimer dialog as
     * opposed to the rating dialog
     */
    boolean disclaimerMode;

    /**
     * Dialog UI elements
     */
    LinearLayout contentLayout;
    TextView titleView;
    TextView textView;
    CheckBox yesBox;
    CheckBox noBox;

    /**
     * Handler for animation timing
     */
    Handler handler;

    /**
     * One layout serves two dialogs, chosen by the boolean extra "disclaimer". Without the extra
     * it defaults to false, which gives the rating dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        // Both transitions are stay_still, so only the scale animation below is visible when the
        // dialog opens.
        overridePendingTransition(R.anim.stay_still, R.anim.stay_still);
        prefs = getSharedPreferences("sytador", Context.MODE_PRIVATE);

        // Check if the intent has an extra added to indicate the disclaimer mode
        disclaimerMode = getIntent().getBooleanExtra("disclaimer", false);
        if(!disclaimerMode){
            // Each rating dialog shown adds one to "ratingDialogs", and a missing key gives 1 on
            // the first show. Disclaimer launches are not counted.
            prefs.edit().putInt("ratingDialogs", prefs.getInt("ratingDialogs",0)+1).apply();
        }

        // Initialize boxes and text views
        contentLayout = findViewById(R.id.llvContent);
        yesBox = findViewById(R.id.cbRateYes);
        noBox = findViewById(R.id.cbRateNo);
        titleView = findViewById(R.id.tvTitle);
        textView = findViewById(R.id.tvText);

        // Animate the dialog window in
        contentLayout.setScaleX(0);
        contentLayout.setScaleY(0);
        // Both axes grow from 0 to 1 over 500 ms, the same duration as the shrink in
        // dismissWithAnimation.
        contentLayout.animate().scaleX(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
        contentLayout.animate().scaleY(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);

        // Replace the name of the app in the description text with a string resource
        textView.setText(textView.getText().toString().replace("This app", getResources().getString(R.string.app_name)));

        final String packageName = getPackageName();
        handler = new Handler();
        if(disclaimerMode){ // Disclaimer dialog handling
            // Make sure we can display a break between title and body
            String title = getResources().getString(R.string.welcome);
            String systemLineSep = System.getProperty("line.separator");
            if(systemLineSep != null){
                // The resource holds a literal backslash-n pair. Swapping it for the platform
                // separator splits the title across lines.
                title = title.replace("\\n", System.getProperty("line.separator"));
            }
            titleView.setText(title);
            // Set title and body text
            textView.setText(getResources().getString(R.string.disclaimer_message));
            yesBox.setText(getResources().getString(R.string.agree));
            noBox.setText(getResources().getString(android.R.string.cancel));
            yesBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The check boxes act as buttons: only a tap that leaves the box checked
                    // counts, and unchecking does nothing.
                    if (yesBox.isChecked()) {
                        // Record the consent in shared preferences
                        prefs.edit().putInt("launchTimes", 1).apply();
                        prefs.edit().putBoolean("disclaimerConsent", true).apply();
                        // Change the text and buttons to only provide an "ok" button
                        textView.setText(getResources().getString(R.string.hearing_protection));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        noBox.setVisibility(View.GONE);
                        yesBox.setText(getResources().getString(android.R.string.ok));
                        // The yes box is reused as the "ok" button. Replacing its listener makes a
                        // second tap close the dialog instead of recording consent again.
                        yesBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // If the user clicks "ok", begin the exit animation of this dialog
                                dismissWithAnimation();
                            }
                        });
                    }
                }
            });
            noBox.setOnClickListener(new View.OnClickListener(){
                // When the user declines the disclaimer, immediately exit the app
                @Override
                public void onClick(View view) {
                    if(noBox.isChecked()){
                        // This closes every activity in the task and then ends the process.
                        DialogActivity.this.finishAffinity();
                        System.exit(0);
                    }
                }
            });

        } else { // Rating dialog handling
            // Make sure we can display a break between title and body
            String title = getResources().getString(R.string.rating_title);
            String systemLineSep = System.getProperty("line.separator");
            if(systemLineSep != null){
                title = title.replace("\\n", System.getProperty("line.separator"));
            }
            titleView.setText(title);
            // If the user wants to rate the app, send him to the Google Play store
            yesBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (yesBox.isChecked()) {
                        // The store page is opened for this app's own package name.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                        // Rating was completed, so we should make sure the user does not get asked again (too often)
                        prefs.edit().putBoolean("ratingComplete", true).apply();
                    }
                }
            });
            // When the user declines to leave a rating, just close this dialog
            noBox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    if(noBox.isChecked()){
                        DialogActivity.this.finish();
                    }
                }
            });
        }
    }

    /**
     * onResume also runs on first display. The rating dialog stays open there because
     * dismissWithAnimation returns early until ratingComplete is set. After the user comes back
     * from the store, it closes with thanks.
     */
    @Override
    protected void onResume(){
        super.onResume();
        if(!disclaimerMode){
            dismissWithAnimation();
        }
    }

    /**
     * Shows a closing message, starts the 500 ms shrink at 1000 ms, and finishes at 1500 ms once
     * the shrink has ended.
     */
    private void dismissWithAnimation(){
        // For the disclaimer dialog, always replace the body text with a 'starting app' message when closing the dialog
        if(disclaimerMode){
            textView.setText(getResources().getString(R.string.starting_app));
            titleView.setText("");
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        } else {
            // For the rating dialog, show a 'thank you' message only in the case that the user left us a rating.
            // Otherwise, leave the dialog open.
            if (!prefs.getBoolean("ratingComplete", false)) {
                // Once ratingComplete is true, every later rating dialog closes itself as soon as
                // it resumes.
                return;
            }
            titleView.setText("");
            textView.setText(getResources().getString(R.string.thanks));
        }

        // Hide the box so it does not conflict with the animation
        noBox.setVisibility(View.INVISIBLE);

        // After one second, shrink the dialog
        new Handler().postDelayed(new Runnable() {
            // Using the y-axis here as well just to make it almost look like its going into a dot
            @Override
            public void run() {
                contentLayout.animate().scaleX(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
                contentLayout.animate().scaleY(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(500);
            }
        }, 1000);

        // After one and a half seconds, actually close the activity
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1500);
    }
}

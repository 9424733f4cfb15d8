/*
 * Lets the user set up a sound-level trigger: a dB threshold, a wait time, optional recording with
 * a length, and optional email alerts with or without audio. Every setting lives in the private
 * "sytador" SharedPreferences store, which other code reads through keys such as "waitTime",
 * "triggerRecording" and "triggerActive". Sliders, the recording box and the threshold buttons
 * write to the store as soon as they change. OK checks the email form and writes the email fields
 * and the derived "triggerActive" flag. Sign-in goes through AuthActivity, and runtime permission
 * requests come back through onRequestPermissionsResult, which resumes the step that was waiting.
 */
package sytador.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import sytador.app.R;
import sytador.app.extra.javamail.AuthActivity;
import sytador.app.extra.javamail.AuthHelper;

/**
 * Most settings are saved the moment they are changed. Cancel restores only the threshold, so wait
 * time, record time and the recording flag keep their new values after Cancel.
 */
public class TriggerConfigActivity extends Activity {
    /**
     * The shared "sytador" store; every handler below reads and writes it directly instead of
     * keeping its own copies.
     */
    SharedPreferences prefs;
    Switch onOffSwitch;
    LinearLayout dropDownLayout;
    LinearLayout emailSettingsLayout;
    SeekBar waitSeekBar;
    TextView waitText;
    SeekBar timeSeekBar;
    CheckBox recordingCheckBox;
    CheckBox sendAudioCheckBox;
    CheckBox sendEmailCheckBox;
    TextView fromEmailText;
    EditText toEmailEdit;
    EditText toSubjectEdit;
    EditText toMessageEdit;
    Button okButton;
    Button cancelButton;
    Button changeAccountButton;
    CheckBox upThresholdCheckBox = null;
    CheckBox downThresholdCheckBox = null;
    TextView dbThresholdText = null;
    TextView timeText = null;
    AuthHelper authHelper;
    /**
     * Reset on each check of the recording box and set when a storage permission request goes out,
     * so the click handler knows to leave saving to the permission result handler.
     */
    boolean permissionRequested;
    /**
     * Threshold read at creation, so Cancel can undo the immediate writes made by the up and down
     * buttons.
     */
    float originalThreshold;

    /**
     * Maps the saved wait-slider index to milliseconds: 0 gives 10000, 1 gives 60000, 2 gives
     * 300000 and 3 gives 600000. A missing key reads as 0, and any other index also falls back to
     * 10000. These values match the labels that updateWaitText shows, so index 2 is labelled "5
     * minutes" and returns 300000 ms.
     */
    public static long waitTimeToMillis(SharedPreferences prefs) {
        if (prefs.getInt("waitTime", 0) == 0)
            return 10000;
        else if (prefs.getInt("waitTime", 0) == 1)
            return 60000;
        else if (prefs.getInt("waitTime", 0) == 2)
            return 300000;
        else if (prefs.getInt("waitTime", 0) == 3)
            return 600000;
        else
            return 10000;
    }

    /**
     * Requires a signed-in sender shown in fromEmailText and a recipient; subject and message may
     * be empty.
     */
    private boolean isEmailFormFilled() {
        return !(fromEmailText.getText().toString().equals("") || toEmailEdit.getText().toString().equals(""));
    }

    /**
     * TextUtils.isEmpty also returns true for null, so a null or empty input is rejected before
     * the regex runs.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Slider index to label: 0 is 30 seconds, 1 is 1 minute, 2 is 2 minutes and 3 is 5 minutes.
     * Any other index leaves the current text as it is.
     */
    private void updateRecordTimeText() {
        if (prefs.getInt("recordTime", 0) == 0)
            timeText.setText(String.format(Locale.getDefault(),"%d %s", 30, getResources().getString(R.string.seconds)));
        else if (prefs.getInt("recordTime", 0) == 1)
            timeText.setText(String.format(Locale.getDefault(), "%d %s", 1, getResources().getString(R.string.minute)));
        else if (prefs.getInt("recordTime", 0) == 2)
            timeText.setText(String.format(Locale.getDefault(),"%d %s", 2, getResources().getString(R.string.minutes)));
        else if (prefs.getInt("recordTime", 0) == 3)
            timeText.setText(String.format(Locale.getDefault(),"%d %s", 5, getResources().getString(R.string.minutes)));
    }

    /**
     * Labels the same indices that waitTimeToMillis converts, so the two methods must change
     * together to stay consistent.
     */
    private void updateWaitText() {
        if (prefs.getInt("waitTime", 0) == 0)
            waitText.setText(String.format(Locale.getDefault(), "%d %s", 10, getResources().getString(R.string.seconds)));
        else if (prefs.getInt("waitTime", 0) == 1)
            waitText.setText(String.format(Locale.getDefault(), "%d %s", 1, getResources().getString(R.string.minute)));
        else if (prefs.getInt("waitTime", 0) == 2)
            waitText.setText(String.format(Locale.getDefault(), "%d %s", 5, getResources().getString(R.string.minutes)));
        else if (prefs.getInt("waitTime", 0) == 3)
            waitText.setText(String.format(Locale.getDefault(),"%d %s", 10, getResources().getString(R.string.minutes)));
    }

    /**
     * The email form is needed if either kind of mail is wanted, whether a plain alert or the
     * recorded audio.
     */
    private void updateEmailSettingsVisibility() {
        if(sendEmailCheckBox.isChecked() || sendAudioCheckBox.isChecked()){
            emailSettingsLayout.setVisibility(LinearLayout.VISIBLE);
        }else{
            emailSettingsLayout.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Shows the threshold with no decimals, using the same 65 dB default as every other read, so
     * an unset store shows "65 dB".
     */
    private void updateThresholdText() {
        dbThresholdText.setText(String.format(Locale.getDefault(), "%.0f dB", prefs.getFloat("triggerThreshold", 65.0f)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code set by the change-account handler when it launches AuthActivity.
        if (requestCode == 1882) {
            // The account name is cleared before AuthActivity starts, so a name present now counts
            // as a usable sign-in even when the result code is not RESULT_OK.
            if (resultCode == RESULT_OK || authHelper.getAccountName() != null) {
                fromEmailText.setText(authHelper.getAccountName());
            } else if (resultCode == RESULT_CANCELED) {
                sendAudioCheckBox.setChecked(false);
                sendEmailCheckBox.setChecked(false);
            }
            updateEmailSettingsVisibility();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trigger_config);

        prefs = getSharedPreferences("sytador", Context.MODE_PRIVATE);
        // Read before any handler can change the threshold, so it holds the value from before this
        // screen opened.
        originalThreshold = prefs.getFloat("triggerThreshold", 65.0f);
        authHelper = new AuthHelper(this);

        onOffSwitch = findViewById(R.id.swOnOff);
        dropDownLayout = findViewById(R.id.llDropDown);
        waitSeekBar = findViewById(R.id.sbWait);
        waitText = findViewById(R.id.tvWait);
        upThresholdCheckBox = findViewById(R.id.cbUpTriggerThreshold);
        downThresholdCheckBox = findViewById(R.id.cbDownTriggerThreshold);
        dbThresholdText = findViewById(R.id.tvDbTriggerThreshold);
        fromEmailText = findViewById(R.id.tvFromEmail);
        timeSeekBar = findViewById(R.id.sbTime);
        sendAudioCheckBox = findViewById(R.id.cbSendAudio);
        timeText = findViewById(R.id.tvTime);
        changeAccountButton = findViewById(R.id.btChangeAccount);
        toEmailEdit = findViewById(R.id.etToEmail);
        toSubjectEdit = findViewById(R.id.etToSubject);
        toMessageEdit = findViewById(R.id.etToMessage);
        okButton = findViewById(R.id.btOk);
        cancelButton = findViewById(R.id.btCancel);
        recordingCheckBox = findViewById(R.id.cbTriggerRecording);
        sendEmailCheckBox = findViewById(R.id.cbSendTriggerEmail);
        emailSettingsLayout = findViewById(R.id.llEmailSettings);

        onOffSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOffSwitch.isChecked()) {
                    dropDownLayout.setVisibility(LinearLayout.VISIBLE);
                    onOffSwitch.setText(getResources().getString(R.string.on));
                } else {
                    dropDownLayout.setVisibility(LinearLayout.GONE);
                    onOffSwitch.setText(getResources().getString(R.string.off));
                }
            }
        });

        // The controls are filled from the store before the listeners are attached below. Because
        // of this, setting the sliders' starting progress does not write back to the store or run
        // label updates.
        updateThresholdText();
        fromEmailText.setText(authHelper.getAccountName());
        toEmailEdit.setText(prefs.getString("toEmail", ""));
        toSubjectEdit.setText(prefs.getString("toSubject", ""));
        toMessageEdit.setText(prefs.getString("toMessage", ""));
        updateWaitText();
        updateRecordTimeText();

        waitSeekBar.setProgress(prefs.getInt("waitTime", 0));
        timeSeekBar.setProgress(prefs.getInt("recordTime", 0));
        recordingCheckBox.setChecked(prefs.getBoolean("triggerRecording", false));

        // When recording is off, the time label reads "off" and replaces the duration text set a
        // few lines earlier.
        if (recordingCheckBox.isChecked()) {
            timeSeekBar.setEnabled(true);
            sendAudioCheckBox.setEnabled(true);
            updateRecordTimeText();
        } else {
            timeSeekBar.setEnabled(false);
            sendAudioCheckBox.setEnabled(false);
            timeText.setText(getResources().getString(R.string.off));
        }

        sendEmailCheckBox.setChecked(prefs.getBoolean("triggerNotification", false));
        sendAudioCheckBox.setChecked(prefs.getBoolean("sendAudio", false));

        recordingCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 no runtime check is made and recording is saved at once.
                if (recordingCheckBox.isChecked()) {
                permissionRequested = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Both are asked for in one request, as a second one is refused while the
                        // first is pending.
                        if (ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissionRequested = true;
                            ActivityCompat.requestPermissions(TriggerConfigActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1883);
                        } else if (ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissionRequested = true;
                            ActivityCompat.requestPermissions(TriggerConfigActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1884);
                        }
                    }
                        // If either permission was requested, the recording flag is not saved and
                        // the controls stay disabled. The permission result handler saves the flag
                        // and enables them once both are granted.
                        if (permissionRequested) return;
                            prefs.edit().putBoolean("triggerRecording", true).apply();
                            timeSeekBar.setEnabled(true);
                            sendAudioCheckBox.setEnabled(true);
                        updateRecordTimeText();
                }else {
                    prefs.edit().putBoolean("triggerRecording", false).apply();
                    timeSeekBar.setProgress(0);
                    timeText.setText(getResources().getString(R.string.off));
                    timeSeekBar.setEnabled(false);
                    sendAudioCheckBox.setEnabled(false);
                }
            }
        });

        updateEmailSettingsVisibility();

        waitSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every slider movement is saved at once, including moves made by code, and Cancel
                // does not revert it.
                prefs.edit().putInt("waitTime", progress).apply();
                updateWaitText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        sendEmailCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checking a mail option with no account starts the sign-in flow by reusing the
                // change-account handler.
                if (sendEmailCheckBox.isChecked() && authHelper.getAccountName() == null) {
                    changeAccountButton.performClick();
                }
                updateEmailSettingsVisibility();
            }
        });

        sendAudioCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendAudioCheckBox.isChecked() && authHelper.getAccountName() == null) {
                    changeAccountButton.performClick();
                }
                updateEmailSettingsVisibility();
            }
        });

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                prefs.edit().putInt("recordTime", progress).apply();
                updateRecordTimeText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GET_ACCOUNTS is requested at runtime only on API 23 to 25. If it is missing, the
                // click stops here, and case 1885 clicks again once the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
                    if (ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(TriggerConfigActivity.this,
                                new String[]{Manifest.permission.GET_ACCOUNTS},
                                1885);
                        return;
                    }
                }
                // The old account and token are dropped first, so onActivityResult only sees a
                // name if one is set during the new sign-in.
                authHelper.setAccountName(null);
                authHelper.setToken(null);
                Intent i = new Intent(TriggerConfigActivity.this, AuthActivity.class);
                startActivityForResult(i, 1882);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation runs only while the email form is visible, that is, when one of the
                // mail options is checked. An empty field is reported before a malformed address.
                if (emailSettingsLayout.getVisibility() == LinearLayout.VISIBLE && !isEmailFormFilled()) {
                    Toast.makeText(TriggerConfigActivity.this, getResources().getString(R.string.field_empty), Toast.LENGTH_LONG).show();
                    return;
                }

                if (emailSettingsLayout.getVisibility() == LinearLayout.VISIBLE && !isValidEmail(toEmailEdit.getText())) {
                    Toast.makeText(TriggerConfigActivity.this, getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                    return;
                }

                prefs.edit().putBoolean("triggerNotification", sendEmailCheckBox.isChecked()).apply();
                prefs.edit().putBoolean("sendAudio", sendAudioCheckBox.isChecked()).apply();

                // The trigger is active when recording or email alerts are on. sendAudio does not
                // count, so recording off, alerts off and audio on gives triggerActive false.
                if (!prefs.getBoolean("triggerRecording",false) && !prefs.getBoolean("triggerNotification",false)){
                    prefs.edit().putBoolean("triggerActive", false).apply();
                }else {
                    prefs.edit().putBoolean("triggerActive", true).apply();
                }


                prefs.edit().putFloat("triggerThreshold", prefs.getFloat("triggerThreshold", 65.0f)).apply();
                // The email text fields are saved only here, so Cancel or leaving the screen
                // another way drops any edits to them.
                prefs.edit().putString("toEmail", toEmailEdit.getText().toString()).apply();
                prefs.edit().putString("toSubject", toSubjectEdit.getText().toString()).apply();
                prefs.edit().putString("toMessage", toMessageEdit.getText().toString()).apply();
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the threshold steps written by the up and down buttons. The other
                // settings already saved are kept.
                prefs.edit().putFloat("triggerThreshold", originalThreshold).apply();
                finish();
            }
        });

        // The checkbox is only used as a button, and its checked state is ignored. Each click adds
        // 1 dB to the stored value, for example 65 to 66, with no upper limit.
        upThresholdCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putFloat("triggerThreshold", prefs.getFloat("triggerThreshold", 65.0f) + 1.0f).apply();
                updateThresholdText();
            }
        });

        // Each click subtracts 1 dB, for example 65 to 64, with no lower limit.
        downThresholdCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs.edit().putFloat("triggerThreshold", prefs.getFloat("triggerThreshold", 65.0f) - 1.0f).apply();
                updateThresholdText();
            }
        });

        // This runs after all listeners are attached, because performClick needs the
        // change-account handler to be in place. A saved mail option with no account starts
        // sign-in as soon as the screen opens.
        if (authHelper.getAccountName() == null && (sendAudioCheckBox.isChecked() || sendEmailCheckBox.isChecked())) {
            changeAccountButton.performClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Each case also checks the other storage permission, so recording is switched on
            // only once both are held.
            case 1883: {
                // grantResults[0] belongs to WRITE_EXTERNAL_STORAGE, the first entry of the 1883
                // request. If permission is refused, nothing is saved and the recording controls
                // stay disabled.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    prefs.edit().putBoolean("triggerRecording", true).apply();
                    timeSeekBar.setEnabled(true);
                    sendAudioCheckBox.setEnabled(true);
                    updateRecordTimeText();
                }
                break;
            }
            case 1884: {
                // Only READ_EXTERNAL_STORAGE was asked for here, so the write permission granted
                // earlier is checked directly.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(TriggerConfigActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    prefs.edit().putBoolean("triggerRecording", true).apply();
                    timeSeekBar.setEnabled(true);
                    sendAudioCheckBox.setEnabled(true);
                    updateRecordTimeText();
                }
                break;
            }
            case 1885: {
                // Once GET_ACCOUNTS is granted, the change-account click is repeated so it gets
                // past the permission check and opens AuthActivity. If it is refused, sign-in is
                // not started.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    changeAccountButton.performClick();
                }
                break;
            }
        }
    }
}

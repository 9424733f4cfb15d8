package sytador.app.extra.javamail;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import sytador.app.R;

/**
 * Obtains a Gmail-send OAuth2 token for a Google account kept in AuthHelper, then finishes itself
 * on success, cancel or error.
 */
public class AuthActivity extends FragmentActivity {

    private AuthHelper tokenStore;
    private AccountManager accountManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        accountManager = AccountManager.get(this);
        tokenStore = new AuthHelper(this);
        // The refreshToken flag is set by MailSender after a failed send, and it takes priority
        // over a stored token. This path does not clear it.
        if (tokenStore.prefs.getBoolean("refreshToken", false) && (tokenStore.getAccountName()) != null){
            //session expired, need to refresh token
            invalidateToken();
            // The old token must be invalidated first, or AccountManager would hand back the same
            // cached token.
            requestAuthToken();
        } else if (tokenStore.getAccountName() != null && tokenStore.getToken() != null){ // authorization is already done
            finishAuth();
        }
        else {
            launchAccountChooser();
        }
    }

    /**
     * Launch standard account chooser activity.
     */
    private void launchAccountChooser() {
        Intent accountChooser = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
        // The result returns to onActivityResult under 1601.
        startActivityForResult(accountChooser, 1601);
    }

    /**
     * Finish auth flow.
     */
    private void finishAuth() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1601:
                    // The account has been chosen
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    tokenStore.setAccountName(accountName);
                    // A newly chosen account drops any token of the previous one before falling
                    // through to the request.
                    invalidateToken();
                    // fall through
                case 1993:
                    // Getting Access token
                    requestAuthToken();
                    break;
            }
        } else {
            // Any cancelled result, including the account chooser, ends the flow without a token.
            finish();
        }
    }
    private class TokenCallback implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                Bundle bundle = future.getResult();
                Intent intent = (Intent) bundle.get(AccountManager.KEY_INTENT);
                // A returned intent means the user must grant consent. Its result arrives as 1993,
                // which requests the token again.
                if (intent != null) {
                    // User input required
                    startActivityForResult(intent, 1993);
                } else {
                    String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    Log.v("test", "Getting new token............");
                    tokenStore.setToken(token);
                    finishAuth();
                }
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Invalidate the existing token from cache. Need to call this if the old one
     * is invalid.
     */
    private void invalidateToken() {
        AccountManager accountManager = AccountManager.get(this);
        accountManager.invalidateAuthToken("com.google", tokenStore.getToken());
        Log.v("test", "invalidating token............");
        tokenStore.setToken(null);
    }

    /**
     * Request our OAuth2 token from AccountManager asynchronously.
     */
    private void requestAuthToken() {
        //if user input is required, onActivityResult follows with request code 1993 (see above)
        String accountName = tokenStore.getAccountName();
        Account selectedAccount = null;
        // Only consider Google accounts
        for (Account account : accountManager.getAccountsByType("com.google")) {
            if (account.name.equals(accountName)){
                selectedAccount = account;
                break;
            }
        }
        // Check for permissions
        if (selectedAccount == null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission, so wait until we have them, then getAuthToken()
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.GET_ACCOUNTS},
                    100);
            return;
        }
        // The stored account is no longer on the device, so one is chosen again.
        if (selectedAccount == null) {
            launchAccountChooser();
            return;
        }
        // Request auth token for our accounts
        accountManager.getAuthToken(selectedAccount, "oauth2:https://www.googleapis.com/auth/gmail.send", null, this,
                new TokenCallback(), null);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestAuthToken();
        } else if (requestCode == 100) {
            // Without the permission no token can be had, so the flow ends as a cancel does.
            finish();
        }
    }
}

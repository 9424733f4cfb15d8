package sytador.app.extra.javamail;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the Google account and its OAuth2 token in the "authoris" preferences.
 */
public class AuthHelper {

    /**
     * The "authoris" preferences, where MailSender also sets refreshToken.
     */
    SharedPreferences prefs;

    public AuthHelper(Context context) {
        prefs = context.getSharedPreferences("authoris", Context.MODE_PRIVATE);
    }

    public String getAccountName() {
        return prefs.getString("accountName", null);
    }

    /**
     * A null name removes the stored one.
     */
    public void setAccountName(String accountName) {
        prefs.edit().putString("accountName", accountName).apply();
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }
}

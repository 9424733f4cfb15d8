/*
 * Sends one email on an AsyncTask background thread and reports the outcome to the Context that
 * started it. The sender account and access token come from AuthHelper. MailSender.sendMail
 * returns false on any failure and may open AuthActivity to refresh the token. onPostExecute then
 * delivers the true or false result on the main thread through MailResultListener.
 */
package sytador.app.extra.javamail;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

public class SendMailTask extends AsyncTask<Void, Void, Boolean> {

    private String recipient, subject, body, attachmentPath;
    private Context context;
    private MailResultListener resultListener;
    private AuthHelper tokenStore;

    public SendMailTask(Context context, String recipient, String subject, String body, String attachmentPath) {
        this.recipient = recipient;
        this.subject = subject;
        this.body = body;
        this.attachmentPath = attachmentPath;
        this.context = context;
        tokenStore = new AuthHelper(this.context);
        // The context must implement MailResultListener, or this cast throws ClassCastException
        // during construction.
        resultListener = (MailResultListener) context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        MailSender sender = new MailSender();
        // The account name and token are read when the task runs, so a token saved after
        // construction is still used.
        boolean success = sender.sendMail(context, subject, body, attachmentPath, tokenStore.getAccountName(), tokenStore.getToken(), recipient);
        Log.v("test", "sent mail " +tokenStore.getAccountName());
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        resultListener.onResult(success);
    }
    /**
     * Interface to be implemented by calling activity
     */
    public interface MailResultListener {
        public void onResult(boolean success);
    }
}

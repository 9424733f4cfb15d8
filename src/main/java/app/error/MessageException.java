/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package app.error;

public class MessageException extends Exception {

    public MessageException(String msg){
        super(msg);
    }
}

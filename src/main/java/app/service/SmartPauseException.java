/*
 * Exception carrying a separate result string alongside its message.
 */
package app.service;

public final class SmartPauseException extends Exception {
    public final String result;

    public SmartPauseException(String result, String message) {
        super(message);
        this.result = result;
    }
}

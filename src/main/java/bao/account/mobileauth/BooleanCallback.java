/*
 * Receives a yes or no outcome together with a message.
 */
package bao.account.mobileauth;

public interface BooleanCallback {
    void HandleOnBooleanCallback(boolean result, String message);
}

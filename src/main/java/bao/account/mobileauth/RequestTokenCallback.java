/*
 * Receives a token request's outcome: success flag, token or empty string, and a message.
 */
package bao.account.mobileauth;

public interface RequestTokenCallback {
    void HandleOnGetTokenCallback(boolean result, String token, String message);
}

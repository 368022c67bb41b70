/*
 * Carries the user's consent-dialog answer back to its caller through one of two methods.
 */
package ads.core;

/**
 * The answer given in the consent dialog: exactly one method is called.
 */
public interface ConsentChoiceCallback {
    void onAccepted();
    void onDeclined();
}

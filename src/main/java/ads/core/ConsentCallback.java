/*
 * Callback contract with a single no-argument method, onDone, which implementers supply.
 */
package ads.core;

public interface ConsentCallback {
    void onDone();
}

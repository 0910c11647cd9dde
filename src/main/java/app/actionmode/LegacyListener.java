/*
 * Declares a deprecated listener with two callbacks, one for completion and one for a received
 * error.
 */
package app.actionmode;

@Deprecated
public interface LegacyListener {
    void onComplete();

    void onErrorReceived();
}

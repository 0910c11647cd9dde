// Stand-in for Play Core's install state listener (app store, not served here).
package listeners;

public interface StateUpdateListener {
    void onInstallStateChanged(Object state);
}

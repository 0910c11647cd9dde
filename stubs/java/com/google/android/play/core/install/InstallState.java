// Stand-in for Play Core's InstallState (app store, not served here): the status of an install.
package com.google.android.play.core.install;

public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    /** The install status; 11 is downloaded. */
    public int installStatus() {
        return installStatus;
    }
}

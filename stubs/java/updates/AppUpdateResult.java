// Stand-in for Play Core's update info (app store, not served here): availability 1 none,
// 2 available, 3 in progress; the update types the store allows for it.
package updates;

public class AppUpdateResult {
    public final int availability;
    public final int installStatus;
    private final int[] allowedTypes;

    public AppUpdateResult(int availability, int installStatus, int... allowedTypes) {
        this.availability = availability;
        this.installStatus = installStatus;
        this.allowedTypes = allowedTypes;
    }

    /** What starts an update of the given type, or null when the store does not allow it. */
    public Object intentFor(UpdateFlags flags) {
        for (int type : allowedTypes) {
            if (type == flags.type) {
                return flags;
            }
        }
        return null;
    }
}

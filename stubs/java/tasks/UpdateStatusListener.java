// Stand-in for Play Core's task success listener (app store, not served here): receives an AppUpdateResult.
package tasks;

public interface UpdateStatusListener {
    void onUpdateStatus(Object result);
}

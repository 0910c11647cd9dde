// Stand-in for Play Core's in-app update manager (app store, not served here). It answers
// "no update available"; only a test's own call offers an update or reports an install state.
package updates;

import android.app.Activity;
import android.content.IntentSender;

import java.util.ArrayList;
import java.util.List;

import listeners.StateUpdateListener;
import tasks.UpdateStatusListener;

public class AppUpdateManager {
    public final List<StateUpdateListener> listeners = new ArrayList<>();
    /** The update types of the flows started, in order. */
    public final List<Integer> startedFlows = new ArrayList<>();
    private static AppUpdateResult offered = new AppUpdateResult(1, 0);

    /**
     * Answers at once; Play Core answers later through a Task.
     */
    public void requestUpdateInfo(UpdateStatusListener listener) {
        listener.onUpdateStatus(offered);
    }

    public void registerListener(StateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(StateUpdateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only records the type; Play Core would launch the store's update screen.
     */
    public boolean startUpdateFlow(AppUpdateResult result, int type, Activity activity) throws IntentSender.SendIntentException {
        startedFlows.add(type);
        return true;
    }

    /** What the store answers from now on, for a test; null answers "no update available" again. */
    public static void offer(AppUpdateResult result) {
        offered = result != null ? result : new AppUpdateResult(1, 0);
    }

    public void reportState(Object state) {
        for (StateUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onInstallStateChanged(state);
        }
    }
}

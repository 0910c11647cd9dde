/*
 * Wraps the app's default SharedPreferences, fetched once at construction, for callers such as the
 * time limiter to read and write.
 */
package app.telvivex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsStore {
    public SharedPreferences preferences;

    public PrefsStore(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}

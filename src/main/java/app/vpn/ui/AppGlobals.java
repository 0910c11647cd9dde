/*
 * Static holders for one SharedPreferences and one Activity, shared across the app and null until
 * assigned.
 */
package app.vpn.ui;

import android.app.Activity;
import android.content.SharedPreferences;

public final class AppGlobals {
    public static SharedPreferences preferences;
    public static Activity activity;
}

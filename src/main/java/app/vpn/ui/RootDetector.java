/*
 * Holds a fixed JSON list of package names and checks whether a given package is installed by
 * asking the package manager for its info.
 */
package app.vpn.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

public final class RootDetector {
	public static JSONArray ROOT_APPS;
	
	static {
		// On a JSONException the error is printed and ROOT_APPS stays null.
		try {
			ROOT_APPS = new JSONArray(
						"[{\"name\":\"com.kingroot.kinguser\"}, {\"name\":\"com.topjohnwu.magisk\"}, {\"name\":\"eu.chainfire.supersu\"}, {\"name\":\"com.koushikdutta.superuser\"}, {\"name\":\"com.noshufou.android.su\"}, {\"name\":\"me.phh.superuser\"}]");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static boolean isPackageInstalled(final Context context, final String packageName) {
	
		final PackageManager packageManager = context.getPackageManager();
		boolean installed = true;
		
		try
		{
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Only a not-found error marks the package absent; any successful lookup counts as
			// installed.
			installed = false;
			Log.d("CheckRoot", e.getMessage());
		}

		return installed;
	}
}

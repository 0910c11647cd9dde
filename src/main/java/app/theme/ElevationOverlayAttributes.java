/*
 * Reads elevation-overlay values from the given context's theme once, at construction, and keeps
 * them in final fields: whether the overlay is on, the overlay and surface colours, and the
 * display density.
 */
package app.theme;

import android.content.Context;
import android.util.TypedValue;

import com.v2ray.kun.R;

import colors.ColorResolver;
import attributes.ThemeResolver;

public final class ElevationOverlayAttributes {

	public final boolean elevationOverlayEnabled;
	public final int elevationOverlayColor;
	public final int surfaceColor;
	public final float displayDensity;

	public ElevationOverlayAttributes(final Context context) {
	
		/* R.attr.elevationOverlayEnabled */
		final TypedValue tv = ThemeResolver.resolve(context, R.attr.elevationOverlayEnabled);

		// A missing attribute (null) or one with a non-boolean type gives false instead of
		// throwing; only a boolean with nonzero data gives true.
		elevationOverlayEnabled = tv != null
								  && tv.type == TypedValue.TYPE_INT_BOOLEAN
								  && tv.data != 0;

		/* R.attr.elevationOverlayColor */
		elevationOverlayColor = ColorResolver.getColor(context, R.attr.elevationOverlayColor);

		/* R.attr.colorSurface */
		surfaceColor = ColorResolver.getColor(context, R.attr.colorSurface);

		displayDensity = context.getResources().getDisplayMetrics().density;
	}

}

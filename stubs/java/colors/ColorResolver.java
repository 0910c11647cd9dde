// Stand-in for Material's theme colour resolver (not served here).
package colors;

import android.content.Context;
import android.util.TypedValue;

import attributes.ThemeResolver;

public final class ColorResolver {
    /** The colour the context's theme sets for the attribute, or 0 (transparent) when it sets none. */
    public static int getColor(Context context, int attr) {
        TypedValue value = ThemeResolver.resolve(context, attr);
        return value != null ? value.data : 0;
    }
}

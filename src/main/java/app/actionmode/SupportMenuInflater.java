/*
 * Inflates menus exactly as the platform MenuInflater does, bound to the context given here.
 */
package app.actionmode;

import android.content.Context;
import android.view.MenuInflater;

/**
 * Inflates menu resources into a mode's menu.
 */
public final class SupportMenuInflater extends MenuInflater {
    public SupportMenuInflater(Context context) {
        super(context);
    }
}

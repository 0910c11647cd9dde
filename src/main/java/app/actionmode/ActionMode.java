/*
 * Declares what a contextual mode over the bar must provide: title, subtitle, custom view, menu,
 * inflater, invalidate and finish. Subclasses implement all of these, and ActionModeCallback
 * receives the menu's item clicks, its preparation and the mode's end. The base class itself keeps
 * only the title-optional hint.
 */
package app.actionmode;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * A contextual mode over the app's bar: its title, subtitle, custom view and menu.
 */
public abstract class ActionMode {
    /**
     * Written by setTitleOptionalHint, but the base isTitleOptional never reads it.
     * ToolbarActionMode reports true once the hint is set, as the test shows, so a subclass
     * overrides isTitleOptional to honor it.
     */
    public boolean titleOptionalHint;

    public abstract void setTitle(CharSequence charSequence);

    public abstract void setTitle(int i);

    public abstract void setSubtitle(CharSequence charSequence);

    public abstract void setSubtitle(int i);

    public abstract void invalidate();

    public abstract void finish();

    public abstract Menu getMenu();

    public abstract CharSequence getTitle();

    public abstract CharSequence getSubtitle();

    public abstract View getCustomView();

    public abstract void setCustomView(View view);

    public abstract MenuInflater getMenuInflater();

    public void setTitleOptionalHint(boolean z) {
        this.titleOptionalHint = z;
    }

    /**
     * Always false here, whatever the hint holds.
     */
    public boolean isTitleOptional() {
        return false;
    }

    /**
     * Receives a mode's menu events.
     */
    public interface ActionModeCallback {
        /**
         * Its result is what the mode's menu reports for the click. In the test, returning true
         * makes performIdentifierAction return true.
         */
        boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem);

        boolean onPrepareActionMode(ActionMode actionMode, Menu menu);

        void onDestroyActionMode(ActionMode actionMode);
    }
}

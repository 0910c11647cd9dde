/*
 * An action mode that forwards its title, subtitle, title-optional flag and custom view to an
 * ActionBarContextView, and owns a MenuBuilder as its menu. Menu events come back through the
 * MenuBuilder.Callback methods and go to the ActionModeCallback. An item selection becomes
 * onActionItemClicked. A menu mode change re-runs onPrepareActionMode and then opens the
 * presenter's overflow. The finished flag ensures finish() reaches onDestroyActionMode at most
 * once.
 */
package app.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuPresenter;

import java.lang.ref.WeakReference;

public final class ToolbarActionMode extends ActionMode implements MenuBuilder.Callback {
    public ActionMode.ActionModeCallback callback;
    public Context context;
    public ActionBarContextView contextView;
    public boolean finished;
    /**
     * Held weakly, so getCustomView returns null when no view was set, when it was cleared, or
     * once the view has been collected.
     */
    public WeakReference<View> customViewRef;
    public MenuBuilder menu;

    public ToolbarActionMode(Context context, ActionBarContextView actionBarContextView, ActionMode.ActionModeCallback actionModeCallback) {
        this.context = context;
        this.contextView = actionBarContextView;
        this.callback = actionModeCallback;
        // The menu is built from the context view's own context, not from the context passed in,
        // which only resolves string resources below.
        this.menu = new MenuBuilder(actionBarContextView.getContext());
        this.menu.setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Registering this object as the menu callback routes item selections and mode changes to
        // onMenuItemSelected and onMenuModeChange.
        this.menu.callback = this;
    }

    @Override // app.actionmode.ActionMode
    public final void setTitle(CharSequence charSequence) {
        this.contextView.setTitle(charSequence);
    }

    @Override // app.actionmode.ActionMode
    public final void setSubtitle(CharSequence charSequence) {
        this.contextView.setSubtitle(charSequence);
    }

    @Override // app.actionmode.ActionMode
    public final void invalidate() {
        // Each call re-runs the prepare step on the same menu instance, and the boolean it returns
        // is dropped.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override // app.actionmode.ActionMode
    public final void finish() {
        // Second and later calls return here, so the accessibility event and onDestroyActionMode
        // happen only on the first call.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        this.callback.onDestroyActionMode(this);
    }

    @Override // app.actionmode.ActionMode
    public final Menu getMenu() {
        return this.menu;
    }

    @Override // app.actionmode.ActionMode
    public final CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override // app.actionmode.ActionMode
    public final CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override // app.actionmode.ActionMode
    public final View getCustomView() {
        WeakReference<View> weakReference = this.customViewRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override // app.actionmode.ActionMode
    public final MenuInflater getMenuInflater() {
        // Creates a fresh inflater on every call, bound to the context view's context, matching
        // the context used to build the menu.
        return new SupportMenuInflater(this.contextView.getContext());
    }

    @Override // app.actionmode.ActionMode
    public final void setCustomView(View view) {
        this.contextView.setCustomView(view);
        // Passing null clears the reference as well as the view, so getCustomView then returns
        // null.
        this.customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override // app.actionmode.ActionMode
    public final void setSubtitle(int i) {
        // Resource ids are resolved through the constructor's context before they reach the view.
        this.contextView.setSubtitle(this.context.getString(i));
    }

    @Override // app.actionmode.ActionMode
    public final void setTitle(int i) {
        this.contextView.setTitle(this.context.getString(i));
    }

    @Override // app.actionmode.ActionMode
    public final void setTitleOptionalHint(boolean z) {
        // The hint is stored in the inherited field and also forwarded, but isTitleOptional reads
        // the view's state rather than this field.
        this.titleOptionalHint = z;
        this.contextView.setTitleOptional(z);
    }

    @Override // app.actionmode.ActionMode
    public final boolean isTitleOptional() {
        return this.contextView.isTitleOptional();
    }

    @Override // androidx.appcompat.view.menu.MenuBuilder.Callback
    public final boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        // The callback's boolean tells the menu whether the selection was handled.
        return this.callback.onActionItemClicked(this, menuItem);
    }

    @Override // androidx.appcompat.view.menu.MenuBuilder.Callback
    public final void onMenuModeChange(MenuBuilder menuBuilder) {
        invalidate();
        // If the view has no presenter, only the re-prepare happens and no overflow opens.
        ActionMenuPresenter actionMenuPresenter = this.contextView.actionMenuPresenter;
        if (actionMenuPresenter != null) {
            actionMenuPresenter.showOverflowMenu();
        }
    }
}

// Stand-in for AppCompat's action menu presenter (not served here): the framework's own presenter.
package androidx.appcompat.widget;

import android.content.Context;

public class c_2 extends android.widget.ActionMenuPresenter {
    public c_2(Context context) {
        super(context);
    }

    /** Shows the overflow menu. */
    public boolean m() {
        return showOverflowMenu();
    }
}

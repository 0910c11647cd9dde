// Stand-in for AppCompat's ActionMenuPresenter (not served here): the framework's own presenter.
package androidx.appcompat.widget;

import android.content.Context;

public class ActionMenuPresenter extends android.widget.ActionMenuPresenter {
    public ActionMenuPresenter(Context context) {
        super(context);
    }
}

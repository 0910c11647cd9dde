// Stand-in for AppCompat's ActionBarContextView (not served here): the framework's own context bar,
// with its menu presenter, when one is set, in actionMenuPresenter.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ActionBarContextView extends com.android.internal.widget.ActionBarContextView {
    public ActionMenuPresenter actionMenuPresenter;

    public ActionBarContextView(Context context) {
        super(context);
    }

    public ActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

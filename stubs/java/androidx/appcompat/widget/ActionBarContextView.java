// Stand-in for AppCompat's ActionBarContextView (not served here): the framework's own context bar,
// with its title-optional state in z and its menu presenter, when one is set, in k.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ActionBarContextView extends com.android.internal.widget.ActionBarContextView {
    public boolean z;
    public c_2 k;

    public ActionBarContextView(Context context) {
        super(context);
    }

    public ActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitleOptional(boolean titleOptional) {
        super.setTitleOptional(titleOptional);
        z = titleOptional;
    }
}

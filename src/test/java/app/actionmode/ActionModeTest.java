/*
 * Robolectric tests for the app's UI helpers under the app theme: a ToolbarActionMode driving an
 * ActionBarContextView, the theme's elevation-overlay attributes, and StringUtils.concat. The
 * action-mode test records each callback call in a list, so both the order and the count of the
 * calls can be compared at the end.
 */
package app.actionmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.ActionBarContextView;

import com.v2ray.kun.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.theme.ElevationOverlayAttributes;

/** The public calls that the app offers its callers. */
@RunWith(RobolectricTestRunner.class)
public class ActionModeTest {
    /**
     * Wrapping the application in R.style.AppTheme makes theme attributes resolve as they do in
     * the app. The overlay test swaps in a platform theme for its negative case.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void toolbarActionModeShowsItsTextsAndPassesMenuEvents() {
        List<String> calls = new ArrayList<>();
        ActionBarContextView view = new ActionBarContextView(context);
        ToolbarActionMode mode = new ToolbarActionMode(context, view, new ActionMode.ActionModeCallback() {
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                // List.add always returns true, so every click is reported as handled, which
                // performIdentifierAction then returns.
                return calls.add("clicked " + menuItem.getTitle());
            }

            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return calls.add("prepare");
            }

            public void onDestroyActionMode(ActionMode actionMode) {
                calls.add("destroy");
            }
        });
        mode.setTitle("เลือก 2 รายการ");
        mode.setSubtitle("โปรไฟล์");
        // The title is read from the view and the subtitle from the mode. This checks that the
        // mode forwards the title to the bar and that it answers for the subtitle itself.
        assertEquals("เลือก 2 รายการ", view.getTitle().toString());
        assertEquals("โปรไฟล์", mode.getSubtitle().toString());
        mode.setTitleOptionalHint(true);
        // True only because the subclass reads the hint. The base class would answer false.
        assertTrue(mode.isTitleOptional());

        mode.getMenu().add(0, 1, 0, "ลบ");
        // Id 1 matches the item added above. The click reaches the callback as "clicked" plus the
        // item's title.
        assertTrue(mode.getMenu().performIdentifierAction(1, 0));
        // Produces the "prepare" entry.
        mode.invalidate();
        mode.finish();
        // The second finish must not call onDestroyActionMode again, since the expected list holds
        // a single destroy.
        mode.finish();
        // Order: click, then prepare from invalidate, then one destroy.
        assertEquals(List.of("clicked ลบ", "prepare", "destroy"), calls);
    }

    @Test
    public void elevationOverlayComesFromTheTheme() {
        ElevationOverlayAttributes attributes = new ElevationOverlayAttributes(context);
        assertTrue(attributes.elevationOverlayEnabled);
        // Colors are ARGB ints resolved from the app theme.
        assertEquals(0xFF1565C0, attributes.elevationOverlayColor);
        assertEquals(0xFFFFFFFF, attributes.surfaceColor);
        ElevationOverlayAttributes none = new ElevationOverlayAttributes(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), android.R.style.Theme_Material));
        // The platform Material theme leaves the overlay off.
        assertFalse(none.elevationOverlayEnabled);
    }

    @Test
    public void concatJoinsWithNullAsText() {
        assertEquals("ab", StringUtils.concat("a", "b"));
        // Null is appended as the text "null", as Java string concatenation does.
        assertEquals("anull", StringUtils.concat("a", null));
    }
}

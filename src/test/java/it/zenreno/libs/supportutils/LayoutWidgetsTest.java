/*
 * Measures AutoGridLayout under fixed widths to check the column count it derives, and presses an
 * UnPressableLinearLayout to check that its pressed state does not reach its child. Both views are
 * built on a plain activity with attribute sets made in the test.
 */
package it.zenreno.libs.supportutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;

import androidx.gridlayout.widget.GridLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.zenreno.libs.supportutils.autogridlayout.AutoGridLayout;
import it.zenreno.libs.supportutils.unpressablelinearlayout.UnPressableLinearLayout;
import it.zenreno.quickdevicecontrols.R;

/** The rules of the layout classes of the About screen */
@RunWith(RobolectricTestRunner.class)
public class LayoutWidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Measuring is what makes the grid recompute its column count, so the count is read right
     * after, with the height left unspecified.
     */
    private static int columnsAt(AutoGridLayout grid, int widthSpec) {
        grid.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return grid.getColumnCount();
    }

    @Test
    public void autoGridLayoutFitsAsManyColumnsAsTheWidthHolds() {
        int width450 = MeasureSpec.makeMeasureSpec(450, MeasureSpec.EXACTLY);
        AutoGridLayout byColumnWidth = new AutoGridLayout(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.columnWidth, "100px").build());
        // 450 px over 100 px columns is 4.5, rounded down to 4.
        assertEquals(4, columnsAt(byColumnWidth, width450));
        // no width known: the declared column count (none declared: 10)
        assertEquals(10, columnsAt(byColumnWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)));

        // no column width: the widest child plus a 1dp gap on each side (mdpi: 140 + 2 px)
        AutoGridLayout byChildren = new AutoGridLayout(activity, Robolectric.buildAttributeSet().build());
        for (int childWidth : new int[] {60, 140, 100}) {
            View child = new View(activity);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = childWidth;
            byChildren.addView(child, params);
        }
        // 450 divided by 142 is about 3.2, so 3 columns fit, and the 60 and 100 px children do not
        // change the column width.
        assertEquals(3, columnsAt(byChildren, width450));
    }

    @Test
    public void unPressableLinearLayoutKeepsItsPressedStateFromItsChildren() {
        UnPressableLinearLayout row = new UnPressableLinearLayout(activity, null);
        View child = new View(activity);
        row.addView(child);
        // The row reports itself pressed while the child stays unpressed, so the state does not
        // spread downward.
        row.setPressed(true);
        assertTrue(row.isPressed());
        assertFalse(child.isPressed());
    }
}

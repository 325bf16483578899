package it.zenreno.libs.materialutils.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the maker's floating action button (it.zenreno.libs.materialutils), which can't be
 *  had: Material's FloatingActionButton under the maker's name.
 */
public class FloatingActionButton extends com.google.android.material.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

package it.zenreno.libs.supportutils.unpressablelinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** LinearLayout that does not pass its pressed state on to its child views */
public class UnPressableLinearLayout extends LinearLayout {
    public UnPressableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overriding with an empty body keeps the pressed state of this layout from reaching its
     * children; final so subclasses cannot bring it back.
     */
    @Override
    final public void dispatchSetPressed(boolean pressed) {
        // Do nothing
    }

}

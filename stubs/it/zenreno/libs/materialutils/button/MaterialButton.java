package it.zenreno.libs.materialutils.button;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the maker's button (it.zenreno.libs.materialutils), which can't be had: Material's
 *  MaterialButton with the maker's setImageResource, which sets the button's icon.
 */
public class MaterialButton extends com.google.android.material.button.MaterialButton {

    public MaterialButton(Context context) {
        super(context);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageResource(int resId) {
        setIconResource(resId);
    }
}

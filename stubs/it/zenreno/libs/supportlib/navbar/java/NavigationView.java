package it.zenreno.libs.supportlib.navbar.java;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the maker's navigation drawer view (it.zenreno.libs.supportlib), which can't be
 *  had: it is Material's NavigationView under the maker's name.
 */
public class NavigationView extends com.google.android.material.navigation.NavigationView {

    public NavigationView(Context context) {
        super(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

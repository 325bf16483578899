/*
 * Adds an optional help button to a preference category shown with its own layout. The constructor
 * reads the help attributes once into final fields, and falls back to the title when no header
 * text is given. onBindViewHolder uses these fields each time the row is bound. It sets the
 * title's content description, then either hides the help button or gives it a description, a
 * tooltip and a click listener that carries the help resource id.
 */
package it.zenreno.libs.supportutils.extendedpreferencecategory;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.TooltipCompat;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import it.zenreno.quickdevicecontrols.R;

import preferencehelp.HelpButtonClickListener;

/**
 * Custom version of PreferenceCategory with an optional help button
 */
public class ExtendedPreferenceCategory extends PreferenceCategory {
    /**
     * Set from helpHeaderText when that attribute is non-empty; otherwise it is the title the
     * superclass constructor has already read.
     */
    public final CharSequence headerText;

    public final CharSequence helpText;
    public final CharSequence helpTitle;
    public final CharSequence helpSummary;
    public final int helpResourceId;

    public final Context context;

    public ExtendedPreferenceCategory(Context context) {
        this(context, null);
    }

    public ExtendedPreferenceCategory(Context context, AttributeSet attrs) {
        // The shorter constructors end up here, so the extendedPreferenceCategoryStyle theme
        // attribute supplies the default style values.
        this(context, attrs,  R.attr.extendedPreferenceCategoryStyle);
    }

    public ExtendedPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExtendedPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.context = context;

        setLayoutResource(R.layout.preference_extended_category);
        setEnabled(true);
        // Not selectable, so a tap on the row itself does nothing, while the help button inside it
        // can still be clicked.
        setSelectable(false);
        
        // Read parameters from attributes
        TypedArray a = context.obtainStyledAttributes(
                attrs, it.zenreno.libs.supportutils.R.styleable.ExtendedPreferenceCategory, defStyleAttr, defStyleRes);
        CharSequence headerText = a.getText(R.styleable.ExtendedPreferenceCategory_helpHeaderText);
        helpText = a.getText(R.styleable.ExtendedPreferenceCategory_helpButtonDescription);
        helpTitle = a.getText(R.styleable.ExtendedPreferenceCategory_helpTitle);
        helpSummary = a.getText(R.styleable.ExtendedPreferenceCategory_helpSummary);
        if (headerText != null && headerText.length() > 0) {
            this.headerText = headerText;
        } else {
            this.headerText = getTitle();
        }
        // Zero means no helpContent attribute was given, and onBindViewHolder then hides the help
        // button.
        this.helpResourceId = a.getResourceId(R.styleable.ExtendedPreferenceCategory_helpContent, 0);

        a.recycle();
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final TextView title = (TextView) holder.findViewById(android.R.id.title);
        if (title != null) {
            title.setContentDescription(getTitle());
        }

        final ImageButton helpButton = (ImageButton) holder.findViewById(R.id.preference_category_helpbutton);
        if (helpButton != null && context != null) {
            final int resId = helpResourceId;
            if (resId == 0) {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                helpButton.setVisibility(View.INVISIBLE);
                return;
            }

            String description = "";
            if (helpText != null && helpText.length() > 0) {
                // For example, helpText "Help on" and title "Sound" give the description Help on
                // "Sound ", which serves as both the content description and the tooltip.
                description = helpText + " \"" + getTitle() + " \"";
            } else {
                description = String.valueOf(getTitle());
            }

            helpButton.setContentDescription(description);
            TooltipCompat.setTooltipText(helpButton, description);
            helpButton.setOnClickListener(new HelpButtonClickListener(this,resId));
        }
    }
  
}

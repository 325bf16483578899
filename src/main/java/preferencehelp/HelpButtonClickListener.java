package preferencehelp;

import android.view.View;

import app.helpdialog.HelpWebDialog;
import it.zenreno.libs.supportutils.extendedpreferencecategory.ExtendedPreferenceCategory;

/** The help button of an ExtendedPreferenceCategory: shows its help text (an HTML string
 *  resource) in the help window, titled with the help title or else the category's header */
public final class HelpButtonClickListener implements View.OnClickListener {
    public final ExtendedPreferenceCategory category;
    public final int helpResourceId;

    public HelpButtonClickListener(ExtendedPreferenceCategory category, int helpResourceId) {
        this.category = category;
        this.helpResourceId = helpResourceId;
    }

    @Override
    public void onClick(View v) {
        // A null help title falls back to the header. String.valueOf turns a null header into the
        // text "null" rather than failing.
        CharSequence title = category.helpTitle != null ? category.helpTitle : category.headerText;
        // The help text is read from the category's context on every click, not once in the
        // constructor.
        new HelpWebDialog().show(category.context, category.context.getString(helpResourceId), String.valueOf(title));
    }
}

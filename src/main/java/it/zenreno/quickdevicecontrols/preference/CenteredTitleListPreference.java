/*
 * Shows a list preference as a single-choice AlertDialog with an optional negative and neutral
 * button. The constructor reads two flags and three texts from the styled attributes. Tapping an
 * item maps its position to the matching entry value, stores it if the change listener accepts,
 * and closes the dialog. The positive button is labelled cancel and its handler, reached through
 * DialogButtonListener(1), does nothing. The extra buttons only call the change listener with a
 * configured return text or their label, and never store a value themselves.
 */
package it.zenreno.quickdevicecontrols.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.preference.ListPreference;

import androidx.appcompat.app.AlertDialog;

import it.zenreno.quickdevicecontrols.MyDebug;
import it.zenreno.quickdevicecontrols.R;
import it.zenreno.quickdevicecontrols.Utils;

/* Java-Class that extends ListPreference and shows the choices in its own AlertDialog */
public class CenteredTitleListPreference extends ListPreference {
    /**
     * From useNegativeButton, default false; the negative button also needs a non-empty negative
     * button text.
     */
    private final boolean useNegativeButton;
    private final boolean useNeutralButton;
    /**
     * Null when the attribute is absent, in which case no neutral button is added.
     */
    private final CharSequence neutralButtonText;
    /**
     * When set, sent to the change listener in place of the button label.
     */
    private final CharSequence negativeButtonReturnText;
    private final CharSequence neutralButtonReturnText;
    private final Context mContext;

    public CenteredTitleListPreference(Context context) {
        this(context, null);
    }

    public CenteredTitleListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, getAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
    }

    public CenteredTitleListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CenteredTitleListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;

        //--- Read attributes ---
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CenteredTitleListPreference, defStyleAttr, defStyleRes);
        // The fields are final and must be assigned here; finally recycles the TypedArray even if
        // reading throws.
        try {
            // Reading of attributes
            useNegativeButton = a.getBoolean(R.styleable.CenteredTitleListPreference_useNegativeButton, false);
            useNeutralButton = a.getBoolean(R.styleable.CenteredTitleListPreference_useNeutralButton, false);
            neutralButtonText = a.getString(R.styleable.CenteredTitleListPreference_neutralButtonText);
            negativeButtonReturnText = a.getString(R.styleable.CenteredTitleListPreference_negativeButtonReturnText);
            neutralButtonReturnText = a.getString(R.styleable.CenteredTitleListPreference_neutralButtonReturnText);
        } finally {
            a.recycle();
        }
    }

    //--- Click when the positive (cancel) button is pressed (lambda interface) ---
    private static void ignoreClick(final DialogInterface dialog, final int which) {}

    //______________________________________________________________________________________________
    public void displayAlertDialog(final Context context) {
        if (context == null) return;
        // findIndexOfValue gives -1 when the stored value is not among the entry values, and then
        // no item starts checked.
        int checkedItem = findIndexOfValue(getValue());
        MyDebug.Log_d("___displayAlertDialog___", "getValue = " + getValue() + " -> checkedItem = " + checkedItem);

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(getTitle());
        alert.setCancelable(true);
        alert.setMessage(getDialogMessage());

        alert.setSingleChoiceItems(getEntries(), checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Entries and entry values are parallel arrays. Example: entries Low and High with
                // values "0" and "1"; tapping High gives which 1 and value "1".
                String value = getEntryValues()[which].toString();
                MyDebug.Log_d("___dialog_onClick___", which + " -> " + value);

                // A false from the change listener leaves the stored value as it was.
                if (callChangeListener(value)) {
                    setValue(value);
                }
                // Closes after every tap, whether or not the value was accepted.
                dialog.dismiss();
            }
        });

        /**
         * Positive button labelled "Cancel"; its listener does nothing, the dialog just closes.
         */
        alert.setPositiveButton(android.R.string.cancel, new DialogButtonListener(1));

        /**
         * Negative and neutral buttons, use as button text the properties of the CenteredTitleListPreference
         */
        if (useNegativeButton && getNegativeButtonText() != null && getNegativeButtonText().length() > 0) {
            alert.setNegativeButton(getNegativeButtonText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    MyDebug.Log_d("___negButton___", which + " -> " + getNegativeButtonText());
                    // The listener's result is ignored and setValue is not called, so the button
                    // changes no stored value; the return text is used when set, else the negative
                    // button label.
                    if (getNegativeButtonReturnText(CenteredTitleListPreference.this) != null) callChangeListener(getNegativeButtonReturnText(CenteredTitleListPreference.this));
                    else callChangeListener(getNegativeButtonText());
                }
            });
        }
        // Added only when the flag is set and the label is non-empty.
        if (useNeutralButton && neutralButtonText != null && neutralButtonText.length() > 0) {
            alert.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    MyDebug.Log_d("___neuButton___", which + " -> " + getNeutralButtonText(CenteredTitleListPreference.this));
                    // Same fallback as the negative button: the return text if set, else the
                    // neutral label.
                    if (getNeutralButtonReturnText(CenteredTitleListPreference.this) != null) callChangeListener(getNeutralButtonReturnText(CenteredTitleListPreference.this));
                    else callChangeListener(getNeutralButtonText(CenteredTitleListPreference.this));
                }
            });
        }

        // Nothing is stored from the dialog, so the shown instance stays local.
        final AlertDialog alertDialog = alert.show();

        // Adjust the width of the dialog
        Utils.setAlertDialogWidth(context, alertDialog, true);
    }

    @Override
    public void onClick() {
        // Opens this class's dialog instead of the library's.
        displayAlertDialog(mContext);
    }

    // Returns rootAttr if the theme resolves it, otherwise backupAttr
    public static int getAttr(Context context, int rootAttr, int backupAttr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(rootAttr, value, true);
        // A resourceId of 0 means rootAttr did not resolve, so backupAttr is used.
        return (value.resourceId != 0) ? rootAttr : backupAttr;
    }

    /**
     * Static access used by the button listeners inside displayAlertDialog.
     */
    public static CharSequence getNeutralButtonText(CenteredTitleListPreference centeredTitleListPreference) {
        return centeredTitleListPreference.neutralButtonText;
    }

    public static CharSequence getNegativeButtonReturnText(CenteredTitleListPreference centeredTitleListPreference) {
        return centeredTitleListPreference.negativeButtonReturnText;
    }

    public static CharSequence getNeutralButtonReturnText(CenteredTitleListPreference centeredTitleListPreference) {
        return centeredTitleListPreference.neutralButtonReturnText;
    }

    /**
     * Entry point for DialogButtonListener index 1.
     */
    public static void onCancelClicked(final DialogInterface dialog, final int which) {
        // For the Cancel button we leave the AlertDialog empty
        ignoreClick(dialog, which);
    }
}

/*
 * Shows a multi-select preference as a checkbox AlertDialog. The initial checks come from the
 * library's selection flags, and each tap updates that same array in place. On OK the positions of
 * the checked rows become a set of decimal strings, stored if the change listener accepts. A fresh
 * array is made per dialog, so cancelling or dismissing discards the taps. Cancel goes through
 * DialogButtonListener(2) to a handler that does nothing.
 */
package it.zenreno.quickdevicecontrols.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.preference.MultiSelectListPreference;

import androidx.appcompat.app.AlertDialog;

import it.zenreno.quickdevicecontrols.MyDebug;
import it.zenreno.quickdevicecontrols.R;
import it.zenreno.quickdevicecontrols.Utils;

import java.util.Arrays;
import java.util.HashSet;

/**
 *CenteredTitleMultiSelectListPreference is a custom class that extends MultiSelectListPreference
 */

/* Java-Class that extends MultiSelectListPreference and shows the choices in its own AlertDialog */
public class CenteredTitleMultiSelectListPreference extends MultiSelectListPreference {
    /**
     * Context captured at construction; onClick builds the dialog on it.
     */
    private final Context mContext;

    public CenteredTitleMultiSelectListPreference(Context context) {
        this(context, null);
    }
    public CenteredTitleMultiSelectListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, getAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
    }
    public CenteredTitleMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }
    public CenteredTitleMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    //--- Click when the negative button is pressed (lambda interface) ---
    private static void ignoreClick(final DialogInterface dialog, final int which) {}

    //______________________________________________________________________________________________
    public void displayAlertDialog(final Context context) {
        if (context == null) return;
        // One flag per entry value, true where that value is in the stored set; the array is both
        // the initial state and the live state of the dialog.
        boolean[] selectedItems = getSelectedItems();
        MyDebug.Log_d("___displayAlertDialog___", "getValues = " + getValues() + " -> selectedItems = " + Arrays.toString(selectedItems));

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(getTitle());
        alert.setCancelable(true);
        alert.setMessage(getDialogMessage());

        // Create a MultiChoiceItems dialog
        alert.setMultiChoiceItems(getEntries(), selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                try {
                    // Writes into the same array the OK handler reads, so OK sees every tap made
                    // since the dialog opened.
                    selectedItems[which] = isChecked;
                    MyDebug.Log_d("___dialog_onClick___", which + " -> " + isChecked + " -> selectedItems = " + Arrays.toString(selectedItems));
                }
                catch (Exception e) { MyDebug.printStackTrace(e); }
            }
        });

        alert.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            try {
                HashSet<String> result = new HashSet<>();
                // Example: three entries with the second and third checked give the set {"1",
                // "2"}.
                for (int i = 0; i < selectedItems.length; i++) {
                    if (selectedItems[i]) {
                        // The set holds the row position as text, not the entry value at that
                        // position.
                        result.add(String.valueOf(i));
                    }
                }
                MyDebug.Log_d("___displayAlertDialog___", "getValues = " + getValues() + " -> result = " + result);
                // The values are stored only when the listener accepts them.
                if (callChangeListener(result)) setValues(result);
            }
            catch (Exception e) { MyDebug.printStackTrace(e); }
        });

        /**
         * Negative button; its listener does nothing, the dialog just closes.
         */
        alert.setNegativeButton(android.R.string.cancel, new DialogButtonListener(2));

        // The dialog is not kept; all state lives in the selectedItems array captured by the
        // listeners.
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
     * Entry point for DialogButtonListener with any index other than 0 or 1.
     */
    public static void onCancelClicked(final DialogInterface dialog, final int which) {
        ignoreClick(dialog, which);
    }
}

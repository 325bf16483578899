/*
 * Replaces the library's text-entry dialog with an AlertDialog built here, which holds a fresh
 * EditText. onClick passes the context captured at construction to displayAlertDialog.
 * displayAlertDialog fills the EditText with the stored text and keeps both the EditText and the
 * dialog in fields, so the static getters and onSaveClicked can reach them from outside. Once the
 * dialog is laid out, a one-shot listener copies the message view's start and end padding onto the
 * EditText and onto its FrameLayout parent. The OK button is wired to DialogClickListener, built
 * with 2 and this preference. The cancel path ends in ignoreClick, and saveText stores the text
 * only if the change listener accepts it.
 */
package it.zenreno.quickdevicecontrols.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.EditTextPreference;

import androidx.appcompat.app.AlertDialog;

import it.zenreno.quickdevicecontrols.DialogClickListener;
import it.zenreno.quickdevicecontrols.MyDebug;
import it.zenreno.quickdevicecontrols.R;
import it.zenreno.quickdevicecontrols.Utils;

/**
 *CenteredTitleEditTextPreference is a custom class that extends EditTextPreference
 */

/* Java-Class that extends EditTextPreference and edits the text in its own AlertDialog */
public class CenteredTitleEditTextPreference extends EditTextPreference {
    /**
     * Context captured at construction; onClick builds every dialog on it, not on the caller's
     * context.
     */
    private final Context mContext;
    /**
     * Replaced on each displayAlertDialog call, so it always refers to the latest dialog's field;
     * it is null until the first dialog is shown, and saveText dereferences it.
     */
    private EditText input;
    /**
     * Assigned from alert.show(); the layout listener in displayAlertDialog reads it to find the
     * message view.
     */
    private AlertDialog alertDialog;
    /**
     * Kept here because the library's getter is package-private; displayAlertDialog hands it the
     * EditText of this class's own dialog.
     */
    private OnBindEditTextListener onBindEditTextListener;

    public CenteredTitleEditTextPreference(Context context) {
        this(context, null);
    }

    public CenteredTitleEditTextPreference(Context context, AttributeSet attrs) {
        // Uses the app's editTextPreferenceStyle when the theme resolves it, otherwise the
        // platform attribute, so the preference is still styled on themes lacking the app
        // attribute.
        this(context, attrs, getAttr(context, R.attr.editTextPreferenceStyle, android.R.attr.editTextPreferenceStyle));
    }

    public CenteredTitleEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CenteredTitleEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    //--- Click when the OK-button is pressed (lambda interface) ---
    private void saveText(final DialogInterface dialog, final int which) {
        // Any exception, including a null input before the first dialog, is logged and swallowed,
        // leaving the stored text unchanged.
        try {
            String value = input.getText().toString();
            MyDebug.Log_d("___displayAlertDialog___", "getText = " + getText() + " -> value = " + value);
            // A false from callChangeListener vetoes the edit; only an accepted value is passed to
            // setText.
            if (callChangeListener(value)) setText(value);
        }
        catch (Exception e) {
            MyDebug.printStackTrace(e);
        }
    }

    //--- Click when the negative button is pressed (lambda interface) ---
    private static void ignoreClick(final DialogInterface dialog, final int which) {}

    //______________________________________________________________________________________________
    public void displayAlertDialog(final Context context) {
        // A null context shows nothing and leaves input and alertDialog as they were.
        if (context == null) return;
        // Read before the EditText exists so the dialog opens prefilled with the current stored
        // value.
        final String text = getText();
        input = new EditText(context);

        // Padding is matched only after layout, when the dialog has been shown and alertDialog
        // holds the dialog built further down.
        input.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed first so the body runs once; the padding changes below would
                    // otherwise trigger further layout passes and re-run it each time.
                    input.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Get message view and its padding
                    TextView message = alertDialog.findViewById(android.R.id.message);
                    // findViewById returns null when no message view is found, and then neither
                    // the EditText nor its parent is padded.
                    if (message != null) {
                        MyDebug.Log_d("___onGlobalLayout1___", message.getParent() + " -> " + message);

                        // Get the parent of the input EditText
                        ViewParent viewParent = input.getParent();
                        MyDebug.Log_d("___onGlobalLayout2___", message.getPaddingStart() + " -> " +
                                                               message.getPaddingEnd() + " -> " + viewParent);

                        // Set padding to input_FrameLayout same as message
                        if (viewParent instanceof FrameLayout) {
                            FrameLayout frameLayout = (FrameLayout) viewParent;

                            // Start and end are read only for the log below; they are overwritten
                            // by setPadding.
                            int start = frameLayout.getPaddingStart();
                            int end = frameLayout.getPaddingEnd();
                            int top = frameLayout.getPaddingTop();
                            int bottom = frameLayout.getPaddingBottom();

                            // Set the padding using setPadding method
                            frameLayout.setPadding(message.getPaddingStart(),
                                                   top,
                                                   message.getPaddingEnd(),
                                                   bottom);

                            MyDebug.Log_d("__frameLayout_padding__", start + " -> " + end +
                                                                     " -> Top = " + top +
                                                                     " -> Bottom = " + bottom);
                        }

                        // Set padding to input_EditText same as message
                        int padding = Utils.getPixelFromDp(8, context);
                        // Horizontal padding matches the message text so the input lines up under
                        // it; the vertical padding is whatever Utils.getPixelFromDp returns for 8
                        // on this context.
                        input.setPadding(message.getPaddingStart(),
                                                padding,
                                            message.getPaddingEnd(),
                                                padding);
                    }
                }
            });

        input.requestFocus();
        input.setText(text);

        // Set input background
        input.setBackgroundResource(R.drawable.silverframe_rect_with_round_corners);

        // Places the cursor after the prefilled text; for "abc" the selection is at 3.
        input.setSelection(input.getText().length());
        // Lets a listener registered through setOnBindEditTextListener configure this EditText
        // before the dialog is built.
        if (onBindEditTextListener != null) onBindEditTextListener.onBindEditText(input);

        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(getTitle());
        alert.setCancelable(true);
        alert.setMessage(getDialogMessage());
        alert.setView(input);

        // The OK button is not handled here; DialogClickListener receives 2 and this preference.
        alert.setPositiveButton(android.R.string.ok, new DialogClickListener(2, this));

        // Index 0 routes to this class's onCancelClicked, which does nothing, so the button only
        // closes the dialog.
        alert.setNegativeButton(android.R.string.cancel, new DialogButtonListener(0));

        // show() both builds and displays the dialog; the result is kept for the layout listener
        // and getAlertDialog.
        alertDialog = alert.show();

        // Width is adjusted after show(), once the dialog window exists.
        Utils.setAlertDialogWidth(context, alertDialog, true);
    }

    @Override
    public void setOnBindEditTextListener(OnBindEditTextListener onBindEditTextListener) {
        super.setOnBindEditTextListener(onBindEditTextListener);
        // Keeps a copy because displayAlertDialog must call the listener on its own EditText.
        this.onBindEditTextListener = onBindEditTextListener;
    }

    @Override
    public void onClick() {
        // Opens this class's dialog instead of the library's preference dialog.
        displayAlertDialog(mContext);
    }

    // Returns rootAttr if the theme resolves it, otherwise backupAttr
    public static int getAttr(Context context, int rootAttr, int backupAttr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(rootAttr, value, true);
        // A resourceId of 0 means the theme gave no resource for rootAttr, so backupAttr is
        // returned instead.
        return (value.resourceId != 0) ? rootAttr : backupAttr;
    }

    public static AlertDialog getAlertDialog(CenteredTitleEditTextPreference centeredTitleEditTextPreference) {
        // Returns null until displayAlertDialog has shown a dialog at least once.
        return centeredTitleEditTextPreference.alertDialog;
    }

    public static EditText getInput(CenteredTitleEditTextPreference centeredTitleEditTextPreference) {
        return centeredTitleEditTextPreference.input;
    }

    /**
     * Entry point for DialogButtonListener index 0.
     */
    public static void onCancelClicked(final DialogInterface dialog, final int which) {
        ignoreClick(dialog, which);
    }

    /**
     * Gives outside code access to the private saveText for the given preference.
     */
    public static void onSaveClicked(CenteredTitleEditTextPreference centeredTitleEditTextPreference, final DialogInterface dialog, final int which) {
        centeredTitleEditTextPreference.saveText(dialog, which);
    }
}

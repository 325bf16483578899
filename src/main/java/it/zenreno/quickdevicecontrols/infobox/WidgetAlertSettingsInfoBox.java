/*
 * Shows a message as a Material alert dialog over a transparent activity, optionally with up to
 * two buttons that open SettingsActivity at a given fragment and paragraph. A start overload packs
 * the text and options into intent extras, onCreate reads them into fields, and displayHtmlMessage
 * builds the dialog from those fields. The dialog's button and cancel paths call finishActivity,
 * which dismisses the dialog and ends the activity, while onDestroy dismisses it again if the
 * activity ends another way.
 */
package it.zenreno.quickdevicecontrols.infobox;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import it.zenreno.quickdevicecontrols.MyDebug;
import it.zenreno.quickdevicecontrols.R;
import it.zenreno.quickdevicecontrols.SettingsActivity;
import it.zenreno.quickdevicecontrols.SettingsUtils;
import it.zenreno.quickdevicecontrols.Utils;

public class WidgetAlertSettingsInfoBox extends AppCompatActivity implements DialogInterface.OnClickListener {

    /**
     * Set only once the dialog is shown and null until then, so finishActivity and onDestroy check
     * it before dismissing.
     */
    AlertDialog alertDialog = null;

    private String titleString = "";
    private String messageString = "";
    private String option1Button = "";
    private String option1Paragraph = "";
    /**
     * -1 means no button for this option; displayHtmlMessage adds one only when the index is 0 or
     * more and the label is non-empty.
     */
    private int option1Fragment = -1;
    private String option2Button = "";
    private String option2Paragraph = "";
    private int option2Fragment = -1;
    private boolean optionDisableHTMLmessage = false;


    public static void start(Context ctx, String title, String message, String option1but, String option1par, int option1frag,
                             String option2but, String option2par, int option2frag, boolean optionDisableHTMLmessage) {

        Intent infoboxIntent = new Intent(ctx, WidgetAlertSettingsInfoBox.class);
        // NEW_TASK lets a non-activity context, such as a widget or service, start this activity,
        // and with CLEAR_TASK any existing task for it is cleared first.
        infoboxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        infoboxIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        infoboxIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle vBundle = new Bundle();
        vBundle.putString("title", title);
        vBundle.putString("message", message);

        vBundle.putString("option1Button", option1but);
        vBundle.putString("option1Paragraph", option1par);
        vBundle.putInt("option1Fragment", option1frag);
        vBundle.putString("option2Button", option2but);
        vBundle.putString("option2Paragraph", option2par);
        vBundle.putInt("option2Fragment", option2frag);
        vBundle.putBoolean("disableHTMLmessage", optionDisableHTMLmessage);
        infoboxIntent.putExtras(vBundle);
        ctx.startActivity(infoboxIntent);
    }

    public static void start(Context ctx, String title, String message, String option1but, String option1par, int option1frag,
                             boolean optionDisableHTMLmessage) {
        // The second option is turned off by passing an empty label and fragment -1.
        start(ctx, title, message, option1but, option1par, option1frag, "", "", -1, optionDisableHTMLmessage);
    }

    public static void start(Context ctx, String title, String message, boolean optionDisableHTMLmessage) {
        // Example: start(ctx, "", "Hi", false) gives a dialog titled with the app name and only an
        // OK button.
        start(ctx, title, message, "", "", -1, "", "", -1, optionDisableHTMLmessage);
    }


    /**
     * Shows nothing if any argument is null; an empty title is replaced by the app name.
     */
    private void displayHtmlMessage(Context ctx, CharSequence message, String title) {

        if (ctx == null)
            return;
        if (title == null)
            return;
        if (message == null)
            return;
        try {
            if (title.isEmpty()) {
                title = ctx.getString(R.string.app_name);
            }
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ctx);
            builder.setTitle(title);
            builder.setCancelable(true);

            builder.setMessage(message);
            // Cancelling by back press or outside touch, and the OK button, both end the activity
            // so the transparent activity does not linger after the dialog closes.
            builder.setOnCancelListener(dialogInterface -> finishActivity());
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> finishActivity());

            // Option 1 uses the negative slot and option 2 the neutral slot; each starts
            // SettingsActivity with fragmentToLoad and scrollToParagraph extras, then finishes.
            if (!option1Button.isEmpty() && option1Fragment >= 0) {
                builder.setNegativeButton(option1Button, (dialog, which) -> {

                    MyDebug.Log_d("___clicked____", String.valueOf(which));
                    final Intent intent = new Intent(this, SettingsActivity.class);
                    intent.putExtra("fragmentToLoad", option1Fragment);
                    intent.putExtra("scrollToParagraph", option1Paragraph);
                    startActivity(intent);
                    finishActivity();

                });
            }
            if (!option2Button.isEmpty() && option2Fragment >= 0) {
                builder.setNeutralButton(option2Button, (dialog, which) -> {

                    MyDebug.Log_d("___clicked____", String.valueOf(which));
                    final Intent intent = new Intent(this, SettingsActivity.class);
                    intent.putExtra("fragmentToLoad", option2Fragment);
                    intent.putExtra("scrollToParagraph", option2Paragraph);
                    startActivity(intent);
                    finishActivity();

                });
            }
            alertDialog = builder.show();
            Utils.setAlertDialogWidth(ctx, alertDialog, false);

        } catch (RuntimeException e) {
            // A runtime failure while building or showing the dialog is logged here and not
            // rethrown.
            MyDebug.Log_d("__WidgetBatteryInfoBox Exception___", e.toString());
        }

    }


    /**
     * Dismissing before finish closes the dialog window before the activity that owns it is torn
     * down.
     */
    public void finishActivity() {
        MyDebug.Log_d("___WidgetBatteryInfoBox finishActivity___", String.valueOf(alertDialog));
        if (alertDialog != null)
            alertDialog.dismiss();
        finish();
    }


    /**
     * Only logs the dialog and button index; the buttons built in displayHtmlMessage use their own
     * lambdas.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        MyDebug.Log_d("__WidgetBatteryInfoBox onClick_", dialog + " - " + which);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transparent theme is applied before super.onCreate so it is in place when the window
        // is set up.
        SettingsUtils.SetTransparentTheme(this);

        super.onCreate(savedInstanceState);


        Intent currIntent = getIntent();
        Bundle vBundle = currIntent.getExtras();
        if (vBundle != null) {
            // getString with a default also returns the default for a stored null, so a null title
            // or message passed to start ends up as an empty string.
            titleString = vBundle.getString("title", titleString);
            messageString = vBundle.getString("message", messageString);

            option1Button = vBundle.getString("option1Button", option1Button);
            option1Paragraph = vBundle.getString("option1Paragraph", option1Paragraph);
            // getInt falls back to 0 for a missing key, but start always writes both fragment
            // keys; with no extras at all the fields keep -1.
            option1Fragment = vBundle.getInt("option1Fragment");
            option2Button = vBundle.getString("option2Button", option2Button);
            option2Paragraph = vBundle.getString("option2Paragraph", option2Paragraph);
            option2Fragment = vBundle.getInt("option2Fragment");
            optionDisableHTMLmessage = vBundle.getBoolean("disableHTMLmessage");
        }

        if (!messageString.isEmpty()) {                                                           //No need to process empty message !!
            // With HTML disabled the raw string is shown as is; otherwise Utils.getSpannedHTMLCode
            // turns it into styled text first.
            if (optionDisableHTMLmessage) {
                displayHtmlMessage(this, messageString, titleString);

            } else {
                displayHtmlMessage(this, Utils.getSpannedHTMLCode(messageString), titleString);
            }
        } else {
            finishActivity();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations removes the transition as the activity pauses and starts,
        // so the dialog appears and vanishes without a screen animation.
        overridePendingTransition(0, 0);
    }


    @Override
    public void onStart() {
        super.onStart();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyDebug.Log_d("__WidgetBatteryInfoBox onDestroy_", "__WidgetBatteryInfoBox onDestroy_ : " + alertDialog);
        // Covers the case where the activity is destroyed without going through finishActivity.
        if (alertDialog != null)
            alertDialog.dismiss();
    }

}

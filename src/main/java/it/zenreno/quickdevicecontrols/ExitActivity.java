package it.zenreno.quickdevicecontrols;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Class code to exit from application
 *
 */
public class ExitActivity extends AppCompatActivity {

    /** Method for exit the app from an activity passing reference on context
     *
     * @param context Activity context
     */
    public static void exit (Context context) {
        // CLEAR_TASK with NEW_TASK wipes the whole task so that only this activity remains, and it
        // then finishes at once.
        Intent intent = new Intent(context, ExitActivity.class);
        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags (Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity (intent);
    }

    /** Method for exit the app from another activity
     *
     * @param savedInstanceState bundle saved instance
     */
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Finishing right away leaves the cleared task empty, which closes the app.
        finish ();
    }
}

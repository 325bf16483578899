package it.zenreno.quickdevicecontrols;

import android.util.Log;

/** Debug helpers: logging through android.util.Log, on only in a debug build
 *
 */
public final class MyDebug {

    private MyDebug() {
        // Throws even if the private constructor is reached through reflection.
        throw new RuntimeException("Utility Class");
    }

    /** Method to know if the debug output is on
     *
     * @return true in a debug build
     */
    public static boolean getCurrentDebugState() {
        // The value is fixed per build, so release builds skip every call below.
        return BuildConfig.DEBUG;
    }

    public static void Log_d(String tag, String msg) {
        // String.valueOf writes a null message as "null".
        if (getCurrentDebugState()) Log.d(tag, String.valueOf(msg));
    }

    public static void Log_d(String tag, String msg, Throwable t) {
        if (getCurrentDebugState()) Log.d(tag, String.valueOf(msg), t);
    }

    public static void Log_e(String tag, String msg) {
        if (getCurrentDebugState()) Log.e(tag, String.valueOf(msg));
    }

    public static void println(String msg) {
        if (getCurrentDebugState()) Log.i("MyDebug", String.valueOf(msg));
    }

    public static void printStackTrace(Throwable t) {
        if (getCurrentDebugState()) Log.e("MyDebug", Log.getStackTraceString(t));
    }
}

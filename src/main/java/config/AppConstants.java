package config;

/** Value read, and left unused, by the help dialog's listeners */
public final class AppConstants {
    public static int APP_VALUE = 0;

    private AppConstants() {
        throw new RuntimeException("Utility Class");
    }
}

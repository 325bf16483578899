package t2;

/** Value read, and left unused, by the slider and colour preferences */
public final class AppConstants {
    public static int LOG_LEVEL = 0;

    private AppConstants() {
        throw new RuntimeException("Utility Class");
    }
}

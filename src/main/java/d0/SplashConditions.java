package d0;

/**
 * Conditions for the system splash screen.
 */
public final class SplashConditions {

    private SplashConditions() {
    }

    /**
     * Whether the system splash stays on screen. The launch screen draws its own loading
     * animation while it waits, so the system splash is not held past the first frame.
     */
    public static boolean keepOnScreen() {
        return false;
    }
}

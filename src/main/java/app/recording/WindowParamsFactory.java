package app.recording;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

/**
 * Window params for the overlays a service adds on top of other apps. The overlays never take the
 * keyboard focus, so the app underneath keeps its input.
 */
public final class WindowParamsFactory {

    private WindowParamsFactory() {
    }

    /**
     * With layoutInScreen the window is placed in full-screen coordinates, so y 0 is the physical
     * top of the screen rather than the bottom of the status bar.
     */
    public static WindowManager.LayoutParams create(int width, int height, boolean layoutInScreen) {
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (layoutInScreen) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        return new WindowManager.LayoutParams(width, height, overlayType(), flags, PixelFormat.TRANSLUCENT);
    }

    public static WindowManager.LayoutParams create(int width, int height) {
        return create(width, height, false);
    }

    @SuppressWarnings("deprecation")
    private static int overlayType() {
        // From O on, apps may only add overlays of the application-overlay type.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
    }
}

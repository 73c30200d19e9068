package recording;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Whether the app may draw its overlays (menu, countdown, camera) over other apps.
 */
public final class OverlayPermissions {

    private OverlayPermissions() {
    }

    /** Below M the permission is granted at install, so it is always held there. */
    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }
}

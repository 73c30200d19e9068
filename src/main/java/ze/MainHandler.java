package ze;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread, and cancels work that has not run yet.
 */
public final class MainHandler {

    private static Handler handler;

    private MainHandler() {
    }

    public static void post(Runnable runnable) {
        handler().post(runnable);
    }

    public static void cancel(Runnable runnable) {
        handler().removeCallbacks(runnable);
    }

    /** One handler, so that cancel reaches what post queued. */
    private static synchronized Handler handler() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}

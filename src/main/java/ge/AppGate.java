package ge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.drabevan.screen.App;

import java.util.Locale;

/**
 * Holds the launch until the app is configured, that is until remote config has been loaded once
 * (the launch screen remembers that under PREFS_KEY_REMOTE_CONFIG_LOADED_91). A load that never
 * comes does not hold the launch for longer than {@link #MAX_WAIT_MS}.
 */
public final class AppGate {

    /** The longest wait for the configuration before the gate opens anyway. */
    static final long MAX_WAIT_MS = 5000L;

    private AppGate() {
    }

    public static boolean isConfigured(Context context) {
        return prefs(context).getBoolean(key(), false);
    }

    /**
     * Runs {@code onReleased} on the main thread once the app is configured, or once the wait is
     * over. Nothing runs for an activity that has finished in the meantime.
     */
    public static void waitFor(Activity activity, App app, Runnable onReleased) {
        new Waiter(activity, app, onReleased).start();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE);
    }

    /** Built the same way as the launch screen builds it, so both read one key. */
    private static String key() {
        return String.format(Locale.getDefault(), "PREFS_KEY_REMOTE_CONFIG_LOADED_%d", Integer.valueOf(91));
    }

    private static final class Waiter implements SharedPreferences.OnSharedPreferenceChangeListener, Runnable {

        private final Activity activity;
        private final SharedPreferences prefs;
        private final Runnable onReleased;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean done;

        Waiter(Activity activity, App app, Runnable onReleased) {
            this.activity = activity;
            this.prefs = prefs(app);
            this.onReleased = onReleased;
        }

        void start() {
            // The preferences keep listeners weakly; the pending timeout keeps this waiter alive.
            prefs.registerOnSharedPreferenceChangeListener(this);
            handler.postDelayed(this, MAX_WAIT_MS);
            if (isConfigured(activity)) {
                handler.post(this::release);
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String changedKey) {
            if (key().equals(changedKey) && sharedPreferences.getBoolean(changedKey, false)) {
                handler.post(this::release);
            }
        }

        /** The wait is over. */
        @Override
        public void run() {
            release();
        }

        private void release() {
            if (done) {
                return;
            }
            done = true;
            prefs.unregisterOnSharedPreferenceChangeListener(this);
            handler.removeCallbacks(this);
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                onReleased.run();
            }
        }
    }
}

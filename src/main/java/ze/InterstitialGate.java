package ze;

import android.app.Activity;

import app.recording.PanelSettings;
import core.AppPrefs;
import logging.Logger;
import od.AdHandle;
import pe.AdLoader;

/**
 * Shows an interstitial ad on request. Callers decide when one is due; the gate shows it unless
 * the screen is going away, the user is pro or ads are switched off.
 */
public final class InterstitialGate {

    private InterstitialGate() {
    }

    /**
     * Shows an interstitial over {@code activity}. Every shown ad is recorded as the last ad time.
     *
     * @param placement where in the app the ad shows.
     * @param onDismiss runs once, after the ad is closed (or at once if it could not be shown in
     *                  the end); it does not run when this returns false.
     * @return true if the interstitial is shown now.
     */
    public static boolean tryShow(Activity activity, String placement, Runnable onDismiss) {
        if (activity.isFinishing() || activity.isDestroyed() || PanelSettings.isPro() || !AppPrefs.isAdEnabled()) {
            return false;
        }
        Logger.info("Interstitial for %s", placement);
        new Showing(activity, placement, onDismiss).start();
        return true;
    }

    /** One interstitial, from loading to its dismissal. */
    private static final class Showing extends AdHandle.Listener {

        private final Activity activity;
        private final String placement;
        private final Runnable onDismiss;
        private AdHandle ad;
        private boolean dismissed;

        Showing(Activity activity, String placement, Runnable onDismiss) {
            this.activity = activity;
            this.placement = placement;
            this.onDismiss = onDismiss;
        }

        void start() {
            ad = AdLoader.load(activity, this);
        }

        @Override
        public void onAdReady(boolean loaded) {
            if (loaded && !activity.isFinishing() && !activity.isDestroyed()) {
                AppPrefs.setLastAdTime(System.currentTimeMillis());
                ad.show(activity);
            } else {
                Logger.info("Interstitial for %s not shown", placement);
                finish();
            }
        }

        @Override
        public void onAdFinished(boolean timeout) {
            finish();
        }

        private void finish() {
            if (dismissed) {
                return;
            }
            dismissed = true;
            ad.destroy();
            onDismiss.run();
        }
    }
}

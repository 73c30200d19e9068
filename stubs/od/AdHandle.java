// Stand-in for the maker's interstitial ad handle (the ad service, not rebuilt here): the ad is a plain test ad,
// labelled as such, shown as a dialog.
package od;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

public class AdHandle {

    private static final String TAG = "TestInterstitial";

    private Listener listener;
    private AlertDialog dialog;
    private boolean destroyed;

    public AdHandle(Listener listener) {
        this.listener = listener;
    }

    /** Shows the test ad; closing it reports {@link Listener#onAdFinished(boolean)}. */
    public void show(Activity activity) {
        if (destroyed || dialog != null) {
            return;
        }
        Log.i(TAG, "show over " + activity.getClass().getSimpleName());
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Test ad")
                .setMessage("This is a test interstitial ad shown in place of a real one.")
                .setPositiveButton("Close", null)
                .create();
        dialog.setOnDismissListener(d -> {
            Log.i(TAG, "closed");
            Listener l = listener;
            if (l != null) {
                l.onAdFinished(false);
            }
        });
        dialog.show();
    }

    /** Frees the ad: a showing ad is taken down without reporting to the listener. */
    public void destroy() {
        destroyed = true;
        listener = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Called on the main thread. */
    public abstract static class Listener {

        /** Loading has ended; {@code loaded} tells whether there is an ad to show. */
        public abstract void onAdReady(boolean loaded);

        /** The shown ad has closed, or timed out. */
        public abstract void onAdFinished(boolean timeout);
    }
}

// Stand-in for the maker's interstitial ad loader (the ad service, not rebuilt here): the test ad needs no network,
// so every load succeeds, reported on the main thread after the call returns.
package pe;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import od.AdHandle;

public final class AdLoader {

    private AdLoader() {
    }

    public static AdHandle load(Activity activity, AdHandle.Listener listener) {
        Log.i("TestInterstitial", "load for " + activity.getClass().getSimpleName());
        AdHandle handle = new AdHandle(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!handle.isDestroyed()) {
                listener.onAdReady(true);
            }
        });
        return handle;
    }
}

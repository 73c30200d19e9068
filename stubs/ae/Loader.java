// Stand-in for the maker's paywall library (not served): the paywall preload. Nothing is fetched; the request is
// kept in the repository and the callback reports success (a null error) on the main thread after the call returns.
package ae;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import mg.LoadTask;
import wd.PaywallRequest;
import yd.AppComponent;

public final class Loader {

    private Loader() {
    }

    /** Told once the preload has ended, with the error when it failed. */
    public interface Callback {
        void onLoaded(LoadTask task, Exception error);
    }

    public static void load(Activity activity, AppComponent.Repository repository, PaywallRequest request,
                            Callback callback) {
        Log.i("PaywallLoader", "preload " + request.getPlacement() + " for "
                + activity.getClass().getSimpleName());
        LoadTask task = new LoadTask(request.getPlacement());
        new Handler(Looper.getMainLooper()).post(() -> {
            repository.put(request);
            callback.onLoaded(task, null);
        });
    }
}

// Stand-in for the maker's store layer (the billing service, not rebuilt here; see store.StoreClient): runs a store
// operation off the caller's call and delivers (result, null) or (null, error) on the main thread. The stand-in's
// operations are local lookups, so they run on a later main-thread message; a callback for an activity that is
// destroyed by then is dropped.
package execution;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import operations.Operation;

public final class OperationRunner {

    public interface Callback<R> {
        void onResult(R result, Exception error);
    }

    private OperationRunner() {
    }

    public static <P, R> void execute(@NonNull Activity activity, @NonNull Operation<P, R> operation, P params,
                                      @NonNull Callback<R> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            R result = null;
            Exception error = null;
            try {
                result = operation.execute(params);
            } catch (Exception e) {
                error = e;
            }
            if (!activity.isDestroyed()) {
                callback.onResult(result, error);
            }
        });
    }
}

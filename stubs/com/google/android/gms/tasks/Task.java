// Stand-in for Google Play services' Task (the result handle of the Firebase stand-ins here; the Firebase services are
// not rebuilt): a task that is already complete when it is handed out. As with the real tasks, listeners run on the
// main thread, on a later message, never inside the call that adds them.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result of a successful task; throws, with the failure as cause, for a failed one. */
    public abstract TResult getResult();

    @NonNull
    public Task<TResult> addOnCompleteListener(@NonNull OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}

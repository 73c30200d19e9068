// Stand-in for Google Play services' Tasks (see Task: the Firebase services are not rebuilt here): completed tasks.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new CompletedTask<>(result, null);
    }

    public static <TResult> Task<TResult> forException(@NonNull Exception exception) {
        return new CompletedTask<>(null, exception);
    }

    private static final class CompletedTask<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        CompletedTask(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            if (exception != null) {
                throw new IllegalStateException("The task failed", exception);
            }
            return result;
        }
    }
}

// Stand-in for the consent service (a service not rebuilt here): the answer is kept in local preferences, the form
// is a plain dialog, and every step is written to the local log.
package le;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import core.AppPrefs;
import j9.ConsentAd;
import j9.ConsentForm;
import j9.ConsentResult;

public final class ConsentManager {

    private static final String TAG = "Consent";
    private static final String PREFS = "consent_stand_in";
    private static final String KEY_ANSWERED = "answered";
    private static final String KEY_GRANTED = "granted";

    private ConsentManager() {
    }

    /** Receives the outcome of {@link #checkConsent} and {@link #showConsent}, on the main thread. */
    public interface ConsentListener {

        /** A form has to be shown; pass both to {@link #showConsent}. */
        void onConsentReady(ConsentForm form, ConsentAd ad);

        /** The consent status is known, or has just been answered. */
        void onConsentUpdated(ConsentResult result);

        /** The form was closed without an answer; {@code showAgain}: it will be asked again. */
        void onAdDismissed(boolean showAgain);
    }

    /**
     * Checks the consent status. Ends in exactly one callback: {@code onConsentReady} when remote
     * config asks for the consent form and the user has not answered yet, {@code onConsentUpdated}
     * otherwise.
     */
    public static void checkConsent(Activity activity, ConsentListener listener, boolean debug) {
        final ConsentResult result = read(activity);
        final boolean formNeeded = AppPrefs.isShowConsentForm() && !result.isAnswered();
        Log.i(TAG, "check: " + result + ", form needed: " + formNeeded + (debug ? " (debug)" : ""));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (formNeeded) {
                listener.onConsentReady(
                        new ConsentForm("Your data, your choice",
                                "We and our partners use data to show you ads. Do you agree to personalised ads?"),
                        new ConsentAd("Personalised ads"));
            } else {
                listener.onConsentUpdated(result);
            }
        });
    }

    /**
     * Shows the form as a dialog. Ends in exactly one callback: {@code onConsentUpdated} for an
     * answer, {@code onAdDismissed(true)} when the dialog is closed without one.
     */
    public static void showConsent(Activity activity, ConsentForm form, ConsentAd ad, ConsentListener listener) {
        if (form == null || activity.isFinishing() || activity.isDestroyed()) {
            Log.i(TAG, "show: nothing to show");
            listener.onConsentUpdated(read(activity));
            return;
        }
        Log.i(TAG, "show " + form + " " + ad);
        final boolean[] reported = new boolean[1];
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(form.getTitle())
                .setMessage(ad != null ? form.getMessage() + "\n\n" + ad.getPurpose() : form.getMessage())
                .setPositiveButton("Agree", (d, which) -> {
                    reported[0] = true;
                    listener.onConsentUpdated(answer(activity, true));
                })
                .setNegativeButton("Decline", (d, which) -> {
                    reported[0] = true;
                    listener.onConsentUpdated(answer(activity, false));
                })
                .create();
        dialog.setOnDismissListener(d -> {
            if (!reported[0]) {
                reported[0] = true;
                Log.i(TAG, "closed without an answer");
                listener.onAdDismissed(true);
            }
        });
        dialog.show();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static ConsentResult read(Context context) {
        SharedPreferences prefs = prefs(context);
        return new ConsentResult(prefs.getBoolean(KEY_ANSWERED, false), prefs.getBoolean(KEY_GRANTED, false));
    }

    private static ConsentResult answer(Context context, boolean granted) {
        prefs(context).edit().putBoolean(KEY_ANSWERED, true).putBoolean(KEY_GRANTED, granted).apply();
        ConsentResult result = new ConsentResult(true, granted);
        Log.i(TAG, "answered: " + result);
        return result;
    }
}

package app.recording;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.preference.PreferenceManager;

import com.drabevan.screen.App;
import com.drabevan.screen.R;

import core.AppPrefs;

/**
 * The app's premium check, its premium offer and the hooks that screens call when they close or finish a task.
 */
public final class PanelSettings {

    private PanelSettings() {
    }

    /** Pro by purchase, or for the length of an earned rewarded period. */
    public static boolean isPro() {
        return AppPrefs.isPro() || AppPrefs.isRewardedPeriodActive();
    }

    /** Opens the paywall, tagged with where the offer came from. */
    public static void showPremiumOffer(Activity activity, String source) {
        App.getPaywallLauncher().open(activity, source);
    }

    public static void setIntroCompleted(boolean completed) {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit()
                .putBoolean("intro_completed", completed).apply();
    }

    public static boolean isIntroCompleted() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance()).getBoolean("intro_completed", false);
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text, activity.getPackageName()));
        startChooser(activity, intent, R.string.share_via);
    }

    /** Starts a chooser for the intent; the chosen app may read the intent's content URI. */
    public static void startChooser(Context context, Intent intent, @StringRes int title) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, context.getString(title));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void showLoadError(Activity activity) {
        Toast.makeText(activity, R.string.bad_video, Toast.LENGTH_SHORT).show();
    }

    /** A screen is about to close: reported to analytics. */
    public static void onClosed(Activity activity) {
        App.getController().logEvent("closed_" + activity.getClass().getSimpleName());
    }

    /** An edit was saved (the screen closes right after): reported to analytics. */
    public static void onVideoSaved(Activity activity, int delayMs) {
        App.getController().logEvent("video_saved_" + activity.getClass().getSimpleName());
    }
}

package paywall;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The experiment values of remote config, kept for later launches: the placements, a comma-separated list of event
 * names at which the app's paywall opens (remote key "placements"; empty means none).
 */
public final class ExperimentConfig {

    private static final String FILE = "experiments";
    private static final String KEY_PLACEMENTS = "placements";

    private ExperimentConfig() {
    }

    public static void apply(Context context, FirebaseRemoteConfig config) {
        prefs(context).edit().putString(KEY_PLACEMENTS, config.getString(KEY_PLACEMENTS)).apply();
    }

    public static String getPlacements(Context context) {
        return prefs(context).getString(KEY_PLACEMENTS, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}

// Stand-in for the rewarded video ad service behind ads.RewardAdHelper (AdMob rewarded ads, not rebuilt here): every
// load succeeds on the main thread with a test ad, which shows as a plain dialog labelled "Test ad"; closing it earns
// the reward.
package rewarded;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public final class RewardedTestAd {

    public interface LoadCallback {
        void onAdLoaded(@NonNull RewardedTestAd ad);

        void onAdFailedToLoad(@NonNull String message);
    }

    public interface CloseCallback {
        void onAdClosed(boolean rewardEarned);
    }

    private AlertDialog dialog;

    private RewardedTestAd() {
    }

    /** Loads an ad for the unit; the callback runs on a later main-thread message. */
    public static void load(@NonNull Context context, String adUnitId, @NonNull LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                callback.onAdFailedToLoad("No ad unit id");
            } else {
                callback.onAdLoaded(new RewardedTestAd());
            }
        });
    }

    /** Shows the ad; its Close button ends it with the reward earned. */
    public void show(@NonNull Activity activity, @NonNull CloseCallback callback) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Test ad")
                .setMessage("This is a test ad shown in place of a rewarded video. Close it to earn the reward.")
                .setCancelable(false)
                .setPositiveButton("Close", (d, which) -> {
                    dialog = null;
                    callback.onAdClosed(true);
                })
                .show();
    }

    /** Takes a showing ad off the screen without a callback. */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}

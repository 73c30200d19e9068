package ads;

import android.app.Activity;

import androidx.annotation.NonNull;

import logging.Logger;
import rewarded.RewardedTestAd;

/**
 * Loads one rewarded ad as soon as it is built and shows it on request.
 */
public class RewardAdHelper {

    public interface RewardListener {
        /** The load ended: true when an ad is ready to show. */
        void onRewardAvailable(boolean available);

        /** The shown ad closed, with or without the reward. */
        void onRewardClosed(boolean rewardReceived);
    }

    private final RewardListener listener;
    private RewardedTestAd loadedAd;
    private RewardedTestAd shownAd;
    private boolean destroyed;

    public RewardAdHelper(@NonNull Activity activity, String adUnitId, @NonNull RewardListener listener) {
        this.listener = listener;
        RewardedTestAd.load(activity, adUnitId, new RewardedTestAd.LoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedTestAd ad) {
                if (destroyed) return;
                loadedAd = ad;
                listener.onRewardAvailable(true);
            }

            @Override
            public void onAdFailedToLoad(@NonNull String message) {
                if (destroyed) return;
                Logger.warn("Rewarded ad failed to load: " + message);
                listener.onRewardAvailable(false);
            }
        });
    }

    /** True while a loaded ad waits to be shown; an ad shows once. */
    public boolean isAvailable() {
        return loadedAd != null;
    }

    public void show(@NonNull Activity activity) {
        if (loadedAd == null) return;
        shownAd = loadedAd;
        loadedAd = null;
        shownAd.show(activity, rewardEarned -> {
            shownAd = null;
            if (!destroyed) {
                listener.onRewardClosed(rewardEarned);
            }
        });
    }

    /** Drops the ad and any later callback. */
    public void destroy() {
        destroyed = true;
        loadedAd = null;
        if (shownAd != null) {
            shownAd.dismiss();
            shownAd = null;
        }
    }
}

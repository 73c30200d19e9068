/*
 * Runs a paywall screen that loads two store products, remote config and optional reward-ad data
 * in parallel, then closes with a purchased, rewarded-period or cancelled result. Three readiness
 * flags (config, products, ad data) decide when the content replaces the progress bar. Each
 * finished load step calls loadPriceInfo, refreshUi and scheduleShowContent again. Button taps
 * only set pending flags, and resolvePendingActions acts on them once billing status has arrived,
 * starting a purchase, a reward ad or the restore dialog. Subclasses supply the screen key and
 * refreshUi, and may supply a reward config key.
 */
package com.drabevan.screen.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import ads.RewardAdHelper;

import billing.ProductUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.prometheusinteractive.billing.paywall.model.PaywallResult;
import com.drabevan.screen.App;
import com.drabevan.screen.R;
import com.revenuecat.purchases.ProductType;
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.StoreProduct;

import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import net.time4j.CalendarUnit;
import net.time4j.ClockUnit;
import net.time4j.Duration;
import net.time4j.IsoUnit;
import net.time4j.PrettyTime;
import net.time4j.engine.TimeSpan;
import net.time4j.format.TextWidth;

import core.AppPrefs;
import utils.RemoteConfigValues;

public abstract class BaseGoProActivity extends IapBaseActivity {

    /**
     * Upper-cases the first character of each space-separated word and keeps the rest, so "3 days"
     * becomes "3 Days". Empty pieces from repeated spaces add a separator but no text, so inner
     * runs of spaces are kept, while trailing spaces are dropped by split.
     */
    public static String capitalizeWords(String string) {
        StringBuilder builder = new StringBuilder();

        for (String word : string.split(" ")) {
            try {
                if (builder.length() > 0) {
                    builder.append(" ");
                }

                if (!word.isEmpty()) {
                    builder.append(word.substring(0, 1).toUpperCase()).append(word.substring(1));
                }
            } catch (Exception ignored) {
            }
        }

        return builder.toString();
    }

    /**
     * Product bought through the go-pro button and the only source of price, period and trial
     * text; filled by the offering lookup or, if that yields null, by a lookup with a null
     * offering id.
     */
    protected StoreProduct primaryProduct;
    /**
     * Product from the fallback offering; price text is built only when this and primaryProduct
     * are both non-null.
     */
    protected StoreProduct secondaryProduct;
    /**
     * Offering id read from the intent in loadProducts and later passed to openGoProDialog; null
     * when the extra is absent.
     */
    protected String offeringId;
    @BindView(R.id.contentElements)
    View mContentElements;
    @BindView(R.id.progressBar)
    View mProgressBar;
    @BindView(R.id.restorePurchase)
    TextView mRestorePurchase;
    private RewardAdHelper rewardAdHelper;
    /**
     * Placeholder values start as "..." so text rendered before the products arrive shows an
     * ellipsis instead of a blank.
     */
    private String pricePerPeriod = "...";
    private String proPeriodLength = "...";
    private String periodLengthNumber = "...";
    private String periodLengthUnit = "...";
    private String trialLength = "...";
    /**
     * Empty until onCreate builds the HTML anchors.
     */
    private String termsOfServiceLink = "";
    private String privacyPolicyLink = "";
    private String rewardedPeriodLength = "...";
    /**
     * Reward length in milliseconds, computed in loadPriceInfo and sent back in the rewarded
     * result; 0 until computed.
     */
    private long rewardPeriodMillis;
    /**
     * Pending taps: each is set by its click handler and cleared by resolvePendingActions when
     * that method acts on it.
     */
    private boolean restoreClicked;
    private boolean purchaseRequested;
    private boolean purchaseClicked;
    private boolean watchAdClicked;
    /**
     * Readiness flags: all three must be true before content is shown, or before a missing product
     * closes the screen.
     */
    private boolean configLoaded;
    private boolean productsLoaded;
    private boolean dataReady;
    /**
     * Null until the first pro-status update; resolvePendingActions does nothing while it is null,
     * so taps made earlier wait as flags.
     */
    private Boolean billingConnected;
    /**
     * Both availability outcomes call onAdResult, which marks ad data ready; a closed ad grants
     * the reward only when the reward was received, otherwise the screen closes cancelled.
     */
    private final RewardAdHelper.RewardListener rewardListener = new RewardAdHelper.RewardListener() {
        @Override
        public void onRewardAvailable(boolean available) {
            if (available) {
                onAdResult(true);
            } else {
                logEvent("reward_failed");
                onAdResult(false);
            }
        }

        @Override
        public void onRewardClosed(boolean rewardReceived) {
            if (rewardReceived) {
                logEvent("reward_received");
                finishRewarded(rewardPeriodMillis);
            } else {
                logEvent("reward_skipped");
                finishCancelled();
            }
        }
    };

    /**
     * Returns null, not an empty string, when the extra is absent, and loadProducts passes that on
     * as the primary offering id.
     */
    private String readOfferingId() {
        if (getIntent() != null && getIntent().hasExtra("EXTRA_OFFERING_ID")) {
            return getIntent().getStringExtra("EXTRA_OFFERING_ID");
        }

        return null;
    }

    /**
     * Empty when absent, which makes the source-suffixed event names end in an underscore.
     */
    private String readSource() {
        if (getIntent() != null && getIntent().hasExtra("EXTRA_SOURCE")) {
            return getIntent().getStringExtra("EXTRA_SOURCE");
        }

        return "";
    }

    private void finishCancelled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Returns RESULT_OK with a purchased result carrying the product id under the PAYWALL_RESULT
     * key.
     */
    private void finishPurchased(String productId) {
        Intent intent = new Intent();
        intent.putExtra("PAYWALL_RESULT", new PaywallResult.Purchased(productId));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishRewarded(long periodDurationMillis) {
        Intent intent = new Intent();
        PaywallResult result = new PaywallResult.RewardedPeriodEarned(periodDurationMillis);
        intent.putExtra("PAYWALL_RESULT", result);
        // Opened without a caller (a deep link), no one else applies the reward.
        if (getCallingActivity() == null) applyPaywallResult(result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Starts the pro-status query and two product lookups in parallel. markProductsLoaded runs
     * once, from whichever callback brings the shared counter from 2 to 0.
     */
    private void loadProducts() {
        queryProStatus(true);

        Runnable onLoadComplete = this::markProductsLoaded;
        // Both product lookups have to finish before the prices can be shown.
        AtomicInteger counter = new AtomicInteger(2);
        // Kept in the field so startOfferingPurchase later opens the same offering.
        offeringId = readOfferingId();
        fetchProduct(offeringId, product -> onPrimaryLoaded(counter, onLoadComplete, product));
        fetchProduct(AppPrefs.getFallbackOfferingId(), product -> onSecondaryLoaded(counter, onLoadComplete, product));
    }

    private void markProductsLoaded() {
        productsLoaded = true;
        loadPriceInfo();
        refreshUi();
        scheduleShowContent();
    }

    private void onPrimaryLoaded(AtomicInteger counter, Runnable onLoadComplete, StoreProduct product) {
        // Returns without counting down, so the completion never runs on a finishing activity.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // A missing primary product starts one more lookup with a null offering id. This callback
        // does not count down, but the fallback one does, so the counter still needs exactly two
        // decrements. If the fallback is also null, primaryProduct stays null and loadPriceInfo
        // can close the screen once the other flags are set.
        if (product == null) {
            fetchProduct(null, fallbackProduct -> onFallbackLoaded(counter, onLoadComplete, fallbackProduct));
            return;
        }

        primaryProduct = product;

        if (counter.decrementAndGet() == 0) {
            onLoadComplete.run();
        }
    }

    private void onSecondaryLoaded(AtomicInteger counter, Runnable onLoadComplete, StoreProduct product) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        secondaryProduct = product;

        if (counter.decrementAndGet() == 0) {
            onLoadComplete.run();
        }
    }

    private void onFallbackLoaded(AtomicInteger counter, Runnable onLoadComplete, StoreProduct product) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        primaryProduct = product;

        if (counter.decrementAndGet() == 0) {
            onLoadComplete.run();
        }
    }

    /**
     * Marks the purchase as requested, so that the next pro-status update reporting a pro user
     * finishes with a purchased result.
     */
    protected void startOfferingPurchase() {
        purchaseRequested = true;
        openGoProDialog(offeringId);
    }

    /**
     * Only a pro status seen after a purchase request ends the screen as purchased. For a user who
     * was already pro, any pending tap goes through resolvePendingActions to the restore dialog.
     */
    @Override
    protected void onProStatusUpdated(boolean billingClientConnected) {
        super.onProStatusUpdated(billingClientConnected);

        if (isFinishing() || isDestroyed()) {
            return;
        }

        billingConnected = billingClientConnected;

        if (isProUser() && purchaseRequested) {
            // Without a primary product there is no id to report, so the screen closes cancelled
            // even though the user is pro.
            if (primaryProduct != null) {
                logPurchaseStarted();
                finishPurchased(ProductUtils.toProductId(primaryProduct.getId()));
            } else {
                finishCancelled();
            }
        } else {
            resolvePendingActions();
        }
    }

    /**
     * The empty body ignores back presses, so the screen closes only through the close button or
     * one of the finish methods.
     */
    @Override
    public void onBackPressed() {
    }

    @OnClick(R.id.closeButton)
    void onCloseButtonClicked() {
        logEvent("close_clicked");
        finishCancelled();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // White until a subclass's refreshUi recolours it.
        getWindow().setStatusBarColor(Color.WHITE);

        logEvent("opened");

        Resources resources = getResources();

        // Raw anchors go into text through fillPlaceholders; they become links only where the
        // caller renders the result as HTML.
        termsOfServiceLink = String.format(
                "<a href='%s'>%s</a>",
                resources.getString(R.string.terms_of_service_link),
                resources.getString(R.string.go_pro_terms_of_service)
        );

        privacyPolicyLink = String.format(
                "<a href='%s'>%s</a>",
                resources.getString(R.string.privacy_policy_link),
                resources.getString(R.string.go_pro_privacy_policy)
        );

        // Config is fetched even when no refresh is requested. In that case configLoaded is set at
        // once, so the screen does not wait for onRemoteConfigReady.
        fetchRemoteConfig();

        if (!shouldRefreshConfig()) {
            configLoaded = true;
        }

        loadProducts();

        // Without a reward config key no ad data is expected, so that gate is opened now.
        if (getRewardConfigKey() == null) {
            dataReady = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The helper exists only after initRewardAd has run with a non-null unit id.
        if (rewardAdHelper != null) {
            rewardAdHelper.destroy();
        }
    }

    @OnClick(R.id.goProButton)
    void onGoProButtonClicked() {
        logEvent("trial_clicked");
        purchaseClicked = true;
        resolvePendingActions();
    }

    @OnClick(R.id.restorePurchase)
    void onRestorePurchaseClicked() {
        logEvent("restore_purchase");
        restoreClicked = true;
        // Stays disabled until resolvePendingActions handles the restore and re-enables it.
        mRestorePurchase.setEnabled(false);
        resolvePendingActions();
    }

    /**
     * Optional because a layout may have no watch-ad button.
     */
    @Optional
    @OnClick(R.id.watchAdButton)
    void onWatchAdButtonClicked() {
        logEvent("watch_ad_clicked");
        watchAdClicked = true;
        resolvePendingActions();
    }

    /**
     * Used as the event-name prefix in logEvent.
     */
    protected abstract String getScreenKey();

    /**
     * Handles at most one pending tap per call, in the order purchase, watch ad, restore, and
     * leaves the others set for a later call, such as the one after the no-purchase dialog is
     * dismissed.
     */
    protected void resolvePendingActions() {
        if (billingConnected == null) {
            return;
        }

        // For a pro user every pending tap is cleared at once and answered with the restore
        // dialog.
        if (isProUser()) {
            if (purchaseClicked || watchAdClicked || restoreClicked) {
                purchaseClicked = false;
                watchAdClicked = false;
                restoreClicked = false;
                mRestorePurchase.setEnabled(true);
                showRestoreDialog();
            }
        } else {
            if (purchaseClicked) {
                purchaseClicked = false;
                startOfferingPurchase();
            } else if (watchAdClicked && (rewardAdHelper.isAvailable() || dataReady)) {
                watchAdClicked = false;

                if (rewardAdHelper.isAvailable()) {
                    rewardAdHelper.show(this);
                } else {
                    finishCancelled();
                }
            } else if (restoreClicked) {
                restoreClicked = false;
                mRestorePurchase.setEnabled(true);
                showRestoreDialog();
            }
        }
    }

    /**
     * Replaces every occurrence of each token. The order of the replacements does not change the
     * result, because %pro_period_length% cannot match inside %pro_period_length_number% or
     * %pro_period_length_unit%, where the closing % comes later.
     */
    protected String fillPlaceholders(String text) {
        return text
                .replace("%price_per_period%", pricePerPeriod)
                .replace("%pro_period_length%", proPeriodLength)
                .replace("%pro_period_length_number%", periodLengthNumber)
                .replace("%pro_period_length_unit%", periodLengthUnit)
                .replace("%trial_length%", trialLength)
                .replace("%terms_of_service%", termsOfServiceLink)
                .replace("%privacy_policy%", privacyPolicyLink)
                .replace("%rewarded_period_length%", rewardedPeriodLength);
    }

    /**
     * Subclasses return the remote config key that holds the reward length. Null means no reward
     * ad: onCreate then marks ad data ready, and loadPriceInfo skips the reward parsing.
     */
    protected String getRewardConfigKey() {
        return null;
    }

    /**
     * A null unit id means no ad, so ad data counts as ready. The helper is created once and
     * reused, and the return value says whether an ad is loaded now.
     */
    protected boolean initRewardAd(String adMobUnitId) {
        if (adMobUnitId == null) {
            dataReady = true;
            return false;
        }

        if (rewardAdHelper == null) {
            rewardAdHelper = new RewardAdHelper(this, adMobUnitId, rewardListener);
        }

        return rewardAdHelper.isAvailable();
    }

    /**
     * Defaults to true when there is no intent or no REFRESH_CONFIG extra.
     */
    protected boolean shouldRefreshConfig() {
        return getIntent() == null || getIntent().getBooleanExtra("REFRESH_CONFIG", true);
    }

    /**
     * Called from the reward listener with either outcome. It marks ad data ready, rebuilds the
     * text and UI, may reveal the content, and replays pending taps such as a waiting watch-ad
     * tap.
     */
    protected void onAdResult(boolean visibleAd) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        dataReady = true;
        loadPriceInfo();
        refreshUi();
        scheduleShowContent();
        resolvePendingActions();
    }

    /**
     * Called after each load step finishes, possibly before the others, so implementations see
     * "..." placeholders until the prices load.
     */
    protected abstract void refreshUi();

    /**
     * Builds the placeholder values from the primary product only when both products exist. Each
     * part sits in its own try, so a failure leaves that value at "..." without blocking the rest.
     * When a product is missing and all loading has finished, the paywall closes cancelled
     * instead.
     */
    protected void loadPriceInfo() {
        StoreProduct primary = primaryProduct;
        StoreProduct secondary = secondaryProduct;

        if (primary != null && secondary != null) {
            try {
                // Micros are divided by one million: 4,990,000 with USD gives $4.99. Any other
                // currency keeps its code as the prefix, e.g. EUR4.99, and the decimal separator
                // follows the default locale.
                double price = primary.getPrice().getAmountMicros();
                String currency = primary.getPrice().getCurrencyCode();

                if (currency.equalsIgnoreCase("USD")) {
                    currency = "$";
                }

                pricePerPeriod = String.format(Locale.getDefault(), "%s%.2f", currency, price / 1_000_000.0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String duration = primary.getPeriod().getIso8601();
                // One year is rewritten as twelve months, so it is printed as a count of months
                // rather than as a year.
                if (duration.equalsIgnoreCase("P1Y")) {
                    duration = "P12M";
                }
                PrettyTime prettyTime = PrettyTime.of(Locale.getDefault());
                Duration<IsoUnit> period = Duration.parsePeriod(duration);
                proPeriodLength = prettyTime.print(period, TextWidth.WIDE);

                // The printed text is split at spaces into number and unit, e.g. "12 months" into
                // "12" and "months".
                if (proPeriodLength.length() >= 2) {
                    periodLengthNumber = proPeriodLength.split(" ")[0];
                    periodLengthUnit = proPeriodLength.split(" ")[1];
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            try {
                Period trial = ProductUtils.getTrialPeriod(primary);
                String duration = (trial != null) ? trial.getIso8601() : "";
                // With no trial period, or an empty one, the trial text falls back to three days.
                if (duration.isEmpty()) {
                    duration = "P3D";
                }
                PrettyTime prettyTime = PrettyTime.of(Locale.getDefault());
                Duration<IsoUnit> period = Duration.parsePeriod(duration);
                trialLength = prettyTime.print(period, TextWidth.WIDE);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            FirebaseRemoteConfig config = getRemoteConfig();
            String rewardConfigKey = getRewardConfigKey();

            if (config != null && rewardConfigKey != null) {
                try {
                    long durationMillis = 0;
                    String duration = RemoteConfigValues.getString(this, config, rewardConfigKey);
                    // An empty config value falls back to 24 hours, i.e. 86,400,000 ms.
                    Duration<IsoUnit> net = Duration.parsePeriod(TextUtils.isEmpty(duration) ? "PT24H" : duration);
                    // Example: P1DT12H gives 1 × 86,400,000 + 12 × 3,600,000 = 129,600,000 ms.
                    Iterator<TimeSpan.Item<IsoUnit>> iterator = net.getTotalLength().iterator();

                    // Months count as 30 days and years as 365 days; other units are skipped.
                    while (iterator.hasNext()) {
                        TimeSpan.Item<IsoUnit> item = iterator.next();

                        if (item.getUnit() == ClockUnit.MILLIS) {
                            durationMillis += item.getAmount();
                        } else if (item.getUnit() == ClockUnit.SECONDS) {
                            durationMillis += item.getAmount() * 1000L;
                        } else if (item.getUnit() == ClockUnit.MINUTES) {
                            durationMillis += item.getAmount() * 60_000L;
                        } else if (item.getUnit() == ClockUnit.HOURS) {
                            durationMillis += item.getAmount() * 3600_000L;
                        } else if (item.getUnit() == CalendarUnit.DAYS) {
                            durationMillis += item.getAmount() * 24 * 3600_000L;
                        } else if (item.getUnit() == CalendarUnit.WEEKS) {
                            durationMillis += item.getAmount() * 7 * 24 * 3600_000L;
                        } else if (item.getUnit() == CalendarUnit.MONTHS) {
                            durationMillis += item.getAmount() * 30 * 24 * 3600_000L;
                        } else if (item.getUnit() == CalendarUnit.YEARS) {
                            durationMillis += item.getAmount() * 365 * 24 * 3600_000L;
                        }
                    }

                    rewardPeriodMillis = durationMillis;
                    PrettyTime print = PrettyTime.of(Locale.getDefault());
                    // The display text is printed from the parsed duration, not from the
                    // millisecond sum, and then capitalized word by word.
                    rewardedPeriodLength = capitalizeWords(print.print(net, TextWidth.WIDE));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else if (!isFinishing() && !isDestroyed() && configLoaded && productsLoaded && dataReady) {
            finishCancelled();
        }
    }

    /**
     * The message depends on the stored pro flag at the moment the dialog is shown. Dismissing the
     * restored dialog closes the screen cancelled, while dismissing the not-found dialog replays
     * any taps still pending.
     */
    protected void showRestoreDialog() {
        TextView messageView = (TextView) getLayoutInflater().inflate(R.layout.dialog_message, null, false);
        AlertDialog dialog;

        if (AppPrefs.isPro()) {
            messageView.setText(R.string.go_pro_purchase_restored_message);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.go_pro_purchase_restored_title)
                    .setView(messageView)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(this::onRestoredDismissed)
                    .create();
        } else {
            messageView.setText(R.string.go_pro_no_purchase_found_message);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.go_pro_no_purchase_found_title)
                    .setView(messageView)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(this::onNotFoundDismissed)
                    .create();
        }

        dialog.show();
        // The click listener is attached after show(). Tapping the message dismisses the dialog,
        // which fires its dismiss listener, and then hands off to RemoteConfigValues.
        messageView.setOnClickListener(view -> onMessageClicked(dialog, view));
    }

    private void onRestoredDismissed(DialogInterface dialog) {
        finishCancelled();
    }

    private void onNotFoundDismissed(DialogInterface dialog) {
        resolvePendingActions();
    }

    private void onMessageClicked(AlertDialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }

        RemoteConfigValues.handleRestoreMessageClick(this);
    }

    private void showContent() {
        mProgressBar.setVisibility(View.GONE);
        mContentElements.setVisibility(View.VISIBLE);
    }

    private void showContentSafely() {
        if (!isFinishing() && !isDestroyed()) {
            showContent();
        }
    }

    /**
     * Posts to the progress bar's queue instead of showing at once, so the switch happens after
     * the current work; showContentSafely checks the lifecycle again because the activity may
     * finish in between.
     */
    private void scheduleShowContent() {
        if (!isFinishing() && !isDestroyed() && configLoaded && productsLoaded && dataReady) {
            mProgressBar.postDelayed(this::showContentSafely, 1);
        }
    }

    /**
     * Marks config as loaded whether or not the fetch succeeded, so a failed fetch does not hold
     * back the content.
     */
    @Override
    protected void onRemoteConfigReady(boolean success) {
        super.onRemoteConfigReady(success);

        if (isFinishing() || isDestroyed()) {
            return;
        }

        configLoaded = true;
        loadPriceInfo();
        refreshUi();
        scheduleShowContent();
    }

    /**
     * Four names go to App.getController().logEvent. For key "go_pro2", event "opened" and source "home", these are
     * paywall_opened, go_pro2_opened, paywall_opened_home and go_pro2_opened_home. Key "paywall"
     * skips the two duplicates.
     */
    private void logEvent(String event) {
        String screenKey = getScreenKey();
        String source = readSource();

        App.getController().logEvent(String.format("paywall_%s", event));

        if (!"paywall".equalsIgnoreCase(screenKey)) {
            App.getController().logEvent(String.format("%s_%s", screenKey, event));
        }

        // With no source, this name and the next end in an underscore, e.g. paywall_opened_.
        App.getController().logEvent(String.format("paywall_%s_%s", event, source));

        if (!"paywall".equalsIgnoreCase(screenKey)) {
            App.getController().logEvent(String.format("%s_%s_%s", screenKey, event, source));
        }
    }

    /**
     * Called only with a non-null primaryProduct. One-time products log iap_purchase;
     * subscriptions log started_trial when a trial period exists and started_subscription
     * otherwise.
     */
    private void logPurchaseStarted() {
        if (primaryProduct.getType() == ProductType.INAPP) {
            logEvent("iap_purchase");
        } else {
            if (ProductUtils.getTrialPeriod(primaryProduct) != null) {
                logEvent("started_trial");
            } else {
                logEvent("started_subscription");
            }
        }
    }
}

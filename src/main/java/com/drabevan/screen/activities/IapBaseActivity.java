/*
 * Base activity that handles the content layout, Remote Config values, Pro status and purchases.
 * onCreate gets the config instance, inflates and binds the subclass layout, and adds a dimming
 * overlay. fetchRemoteConfig applies settings, then fetchAndActivate; applyRemoteConfigValues
 * copies values into AppPrefs and finally calls the onRemoteConfigReady hook. For a purchase,
 * openGoProDialog shows the overlay, fetches a product and runs the purchase operation, whose
 * success leads to queryProStatus; onPurchasesLoaded then sets the Pro flags, reports the pending
 * product and calls onProStatusUpdated. launchPaywall starts an activity result contract instead,
 * or falls back to the purchase dialog, and its result goes through applyPaywallResult before
 * onPurchaseFinished.
 */
package com.drabevan.screen.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Consumer;

import butterknife.ButterKnife;

import com.google.android.gms.tasks.Task;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.prometheusinteractive.billing.paywall.model.PaywallResult;
import com.prometheusinteractive.billing.paywall.model.PaywallSetup;
import com.drabevan.screen.App;
import com.revenuecat.purchases.models.StoreProduct;

import billing.Entitlement;
import billing.PaywallContract;
import core.AppPrefs;
import execution.OperationRunner;
import operations.EntitlementsParams;
import operations.ProductsParams;
import operations.PurchaseOperation;
import operations.PurchaseParams;
import paywall.ExperimentConfig;
import paywall.PaywallSetupFactory;
import paywall.PaywallSource;
import results.PurchaseResult;
import store.PurchaseReporter;
import store.StoreClient;

import java.util.List;

/**
 * Base screen for in-app purchase handling on Revenue Cat platform.
 * <p>
 * It supports Pro status querying and purchasing process.
 */
public abstract class IapBaseActivity extends AppCompatActivity {
    /**
     * This is true between onResume and onPause. A config result that arrives while it is true
     * loads ad placements again, because onResume already loaded them with the older values.
     */
    private boolean resumed;
    /**
     * This is null when the overlay could not be added or after onDestroy, and then showing and
     * hiding the overlay does nothing.
     */
    private View overlayView;
    /**
     * This holds the status bar color from before the overlay was shown, so hideOverlay can put it
     * back; it is null if there was no window.
     */
    private Integer savedStatusBarColor;

    private FirebaseRemoteConfig remoteConfig;
    /**
     * This is the product of a purchase started through showPurchaseDialog. It is reported once
     * Pro is confirmed, and it is cleared by onPurchasesLoaded or by a new paywall launch.
     */
    private StoreProduct pendingProduct;

    /**
     * This is registered as a field initializer because AndroidX only allows
     * registerForActivityResult before the activity is started.
     */
    private final ActivityResultLauncher<PaywallSetup> paywallLauncher =
            registerForActivityResult(new PaywallContract(), this::onPaywallResult);

    /**
     * When this returns 0, onCreate sets no content view and binds nothing, and the overlay cannot
     * attach.
     */
    protected abstract int getLayoutResId();

    protected FirebaseRemoteConfig getRemoteConfig() {
        // This is null if FirebaseRemoteConfig.getInstance threw in onCreate.
        return remoteConfig;
    }

    protected void fetchProduct(final String placement,
                                final Consumer<StoreProduct> callback) {
        if (isFinishing() || isDestroyed()) return;
        OperationRunner.execute(this,
                StoreClient.Companion.getInstance(this).getProductsOperation(),
                new ProductsParams(placement, false),
                (products, exc) -> deliverFirstProduct(callback, products, exc));
    }

    /**
     * For example, an exception gives null, a list [a, b] gives a, and an empty list gives null.
     */
    private static void deliverFirstProduct(final Consumer<StoreProduct> callback,
                                            final List<StoreProduct> products,
                                            final Exception exception) {
        if (exception != null) {
            callback.accept(null);
            return;
        }
        if (products != null) {
            if (products.size() > 0) {
                callback.accept(products.get(0));
            } else {
                callback.accept(null);
            }
        }
    }

    /**
     * Reads Firebase remote config.
     */
    protected void fetchRemoteConfig() {
        if (remoteConfig == null) {
            // With no config instance, the ready hook runs at once with false.
            onRemoteConfigReady(false);
            return;
        }
        try {
            // The fetch interval is 43200 s, which is 12 × 3600, so cached values count as fresh
            // for that long.
            final long cacheExpiration = 43200L; // 12 hours in seconds.
            final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(cacheExpiration)
                    .build();
            // The fetch only starts after the settings are applied. If applying fails, the hook
            // gets false and nothing is fetched.
            remoteConfig.setConfigSettingsAsync(configSettings)
                    .addOnCompleteListener(this::onRemoteConfigFetched);
        } catch (Exception e) {
            e.printStackTrace();
            onRemoteConfigReady(false);
        }
    }

    private void onRemoteConfigFetched(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            remoteConfig.fetchAndActivate().addOnCompleteListener(this::applyRemoteConfigValues);
        } else {
            onRemoteConfigReady(false);
        }
    }

    private void applyRemoteConfigValues(@NonNull Task<Boolean> task) {
        // This stays false unless the task succeeds and reports that new values were activated.
        boolean update = false;
        if (task.isSuccessful()) {
            try {
                // Store offerings ID.
                AppPrefs.setRevenueCatOffering(remoteConfig.getString("revenue_cat_offering"));
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read revenue_cat_offering remote config value");
            }
            try {
                // Store ads engine.
                AppPrefs.setAdsEngine(remoteConfig.getString("ads_engine"));
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read ads_engine remote config value");
            }
            try {
                // Show ad screen on start.
                final String showAdScreenOnStartString =
                        remoteConfig.getString("show_ad_screen_on_start");
                // Only the exact lowercase "true" turns a flag on. "True", "1" or an empty value
                // turn it off.
                AppPrefs.setShowAdScreenOnStart(!TextUtils.isEmpty(showAdScreenOnStartString) &&
                        showAdScreenOnStartString.equals("true"));
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read show_ad_screen_on_start remote config " +
                        "value");
            }
            try {
                // Show main native ad.
                final String showMainNativeAdString =
                        remoteConfig.getString("show_main_native_ad");
                AppPrefs.setShowMainNativeAd(!TextUtils.isEmpty(showMainNativeAdString) &&
                        showMainNativeAdString.equals("true"));
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read show_main_native_ad remote config " +
                        "value");
            }
            try {
                // Store Go Pro variant.
                final String goProVariantString = remoteConfig.getString("go_pro_variant");
                // Empty gives 1, and "3" gives 3. Text such as "x" throws NumberFormatException,
                // which is caught and logged, so the stored variant keeps its old value. The three
                // keys below default to 0, 0 and 2 instead.
                AppPrefs.setGoProVariant(TextUtils.isEmpty(goProVariantString) ? 1 :
                        Integer.parseInt(goProVariantString));
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read go_pro_variant remote config value");
            }
            try {
                // Store Go Pro variant on the first start.
                final String goProVariantString = remoteConfig.getString
                        ("go_pro_variant_on_first_start");
                AppPrefs.setGoProVariantOnFirstStart(TextUtils.isEmpty(goProVariantString) ? 0 :
                        Integer.parseInt(goProVariantString));
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read go_pro_variant_on_first_start remote " +
                        "config value");
            }
            try {
                // Store Go Pro variant on regular basis.
                final String goProVariantString = remoteConfig.getString
                        ("go_pro_variant_regular");
                AppPrefs.setGoProVariantRegular(TextUtils.isEmpty(goProVariantString) ? 0 :
                        Integer.parseInt(goProVariantString));
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read go_pro_variant_regular remote " +
                        "config value");
            }
            try {
                // Store Go Pro variant on a Remove ads action.
                final String goProVariantString = remoteConfig.getString
                        ("go_pro_variant_on_remove_ads");
                AppPrefs.setGoProVariantOnRemoveAds(TextUtils.isEmpty(goProVariantString) ? 2 :
                        Integer.parseInt(goProVariantString));
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read go_pro_variant_on_remove_ads remote " +
                        "config value");
            }
            try {
                // Store in app review variant.
                final String inAppReviewVariantString = remoteConfig.getString
                        ("in_app_review_variant");
                // The raw string is stored without parsing.
                AppPrefs.setInAppReviewVariant(inAppReviewVariantString);
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read in_app_review_variant remote config " +
                        "value");
            }
            try {
                // Store time when ratings reviews begin to show
                final String ratingShowTime =
                        remoteConfig.getString("ratings_reviews_begins_to_show");
                AppPrefs.setRatingsReviewsBeginsToShow(ratingShowTime);
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read ratings_reviews_begins_to_show " +
                        "remote config value");
            }
            try {
                // Show post recording dialog.
                final String showPostRecordingDialogString =
                        remoteConfig.getString("show_post_recording_dialog");
                AppPrefs.setShowPostRecordingDialog(!TextUtils.isEmpty(showPostRecordingDialogString) &&
                        showPostRecordingDialogString.equals("true"));
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read show_post_recording_dialog " +
                        "remote config value");
            }
            try {
                // Track performance.
                final String trackPerformanceString =
                        remoteConfig.getString("track_performance");
                AppPrefs.setTrackPerformance(!TextUtils.isEmpty(trackPerformanceString) &&
                        trackPerformanceString.equals("true"));
                // The inner try keeps the saved preference even if applying it to
                // FirebasePerformance fails.
                try {
                    // Enable or disable performance tracking.
                    FirebasePerformance.getInstance().setPerformanceCollectionEnabled(AppPrefs.isTrackPerformance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read track_performance " +
                        "remote config value");
            }
            try {
                // Show consent form.
                final String showConsentFormString =
                        remoteConfig.getString("show_consent_form");
                AppPrefs.setShowConsentForm(!TextUtils.isEmpty(showConsentFormString) &&
                        showConsentFormString.equals("true"));
            } catch (Exception e) {
                Log.e("RemoteConfig", "Cannot read show_consent_form " +
                        "remote config value");
            }
            try {
                // Self-check.
                final String selfCheckString = remoteConfig.getString("self_check");
                // The self-check only logs and changes no state.
                if (!selfCheckString.isEmpty()) {
                    Log.i("Self-check", "Remote Config: " + selfCheckString);
                } else {
                    Log.e("Self-check", "Remote Config: Failed");
                }
            } catch (Exception e) {
                Log.e("Self-check", "Remote Config: Failed");
            }

            // Setup experiments.
            ExperimentConfig.apply(this, remoteConfig);

            if (resumed) {
                loadAdsForPlacements();
            }
        }
        try {
            // Outside the success branch, getResult throws for a failed task; that is caught and
            // update stays false.
            update = task.getResult();
        } catch (Exception e) {
            Log.e("RemoteConfig", "Cannot get remote config updated status");
        }
        // The hook gets true only for a successful fetch that activated new values, and false for
        // a failure or for unchanged values.
        onRemoteConfigReady(task.isSuccessful() && update);
    }

    protected void onRemoteConfigReady(boolean updated) {
    }

    /**
     * The flag only goes into EntitlementsParams; this method does not show the overlay itself.
     */
    protected void queryProStatus(final boolean showOverlay) {
        if (isFinishing() || isDestroyed()) return;
        OperationRunner.execute(this,
                StoreClient.Companion.getInstance(this).getEntitlementsOperation(),
                new EntitlementsParams(showOverlay),
                this::onPurchasesLoaded);
    }

    private void onPurchasesLoaded(final List<Entitlement> purchases,
                                   final Exception exception) {
        // The overlay is hidden before any branch, so an error or a null list still removes it.
        hideOverlay();
        if (exception != null) {
            App.getController().logException(exception);
            // On error the stored Pro state is left as it was, and subclasses are told nothing was
            // updated.
            onProStatusUpdated(false);
            return;
        }
        // A null list with no exception ends here, so neither hook runs and no state changes.
        if (purchases == null) {
            return;
        }

        boolean isPro = false;
        for (Entitlement purchase : purchases) {
            // The first entitlement whose identifier equals "pro", ignoring case, decides Pro, and
            // its product id is saved. Without one the product id is cleared.
            if ("pro".equalsIgnoreCase(purchase.getIdentifier())) {
                isPro = true;
                AppPrefs.setProProductId(purchase.getProductId());
                break;
            }
        }
        if (!isPro) {
            AppPrefs.setProProductId(null);
        }

        AppPrefs.setPro(isPro);
        App.getController().setProUser(isPro);

        // The pending product is reported only when Pro is confirmed, and it is cleared either way
        // so no later status check can report it again.
        if (pendingProduct != null) {
            if (isPro) {
                PurchaseReporter.reportPurchase(pendingProduct, App.getController());
            }
            pendingProduct = null;
        }

        onProStatusUpdated(true);
    }

    protected void onProStatusUpdated(boolean proStatusValuesUpdated) {
    }

    /**
     * Returns {@code true} if the user has Pro access.
     */
    protected boolean isProUser() {
        return AppPrefs.isPro();
    }

    protected boolean isRewardedPeriodActive() {
        return AppPrefs.isRewardedPeriodActive();
    }

    private void showPurchaseDialog(final String placement, final StoreProduct product) {
        // The product may be null, and then a null identifier is passed to the purchase operation.
        pendingProduct = product;
        final PurchaseOperation offering =
                StoreClient.Companion.getInstance(this).getPurchaseOperation();
        // Get product identifier.
        final String identifier = product != null ? product.getId() : null;
        // Init purchase dialog and purchase the product.
        OperationRunner.execute(this,
                offering,
                new PurchaseParams(this, placement, identifier),
                this::onEntitlementsChecked);
    }

    private void onEntitlementsChecked(final PurchaseResult entitlements,
                                       final Exception exception) {
        // On error the overlay is hidden here. On success it stays up until onPurchasesLoaded
        // hides it after the status query.
        if (exception != null) {
            App.getController().logException(exception);
            hideOverlay();
            return;
        }
        queryProStatus(false);
    }

    protected void onPurchaseFinished() {
    }

    /**
     * Shows the overlay, fetches the product and starts the purchase flow with it.
     *
     * @param placement Placement key.
     */
    protected void openGoProDialog(final String placement) {
        App.getController().logEvent("opened_go_pro_purchase_dialog");
        // The overlay stays up across the product fetch and the purchase, until one of the result
        // handlers hides it.
        showOverlay();
        fetchProduct(placement, product -> {
            showPurchaseDialog(placement, product);
        });
    }

    public void showPaywall(String placement) {
        // The stored product id is passed on as the fallback placement, both to the purchase
        // dialog and to the paywall setup.
        final String fallbackPlacement = AppPrefs.getProductId();
        final PaywallSource.Entry source =
                PaywallSource.getEntry(this, PaywallSource.Kind.DEFAULT);
        launchPaywall(source, placement, fallbackPlacement);
    }

    public void showPaywallWithStyle(String placement, PaywallSource.Kind kind) {
        final String fallbackPlacement = AppPrefs.getProductId();
        final PaywallSource.Entry source = PaywallSource.getEntry(this, kind);
        launchPaywall(source, placement, fallbackPlacement);
    }

    public void showPaywallFor(PaywallSource.Entry source, String placement) {
        final String fallbackPlacement = AppPrefs.getProductId();
        launchPaywall(source, placement, fallbackPlacement);
    }

    public void launchPaywall(PaywallSource.Entry source, String placement, String fallbackPlacement) {
        // With no paywall entry, the fallback placement goes to the older purchase dialog path.
        if (source == null) {
            openGoProDialog(fallbackPlacement);
            return;
        }
        // This is cleared so that a later status check cannot report a product from an earlier
        // dialog purchase for this paywall.
        pendingProduct = null;
        final String sourceTag = PaywallSource.buildSourceTag(placement, source);
        // Config refresh is turned off only for Fallback entries.
        final boolean refreshConfig = !(source instanceof PaywallSource.Fallback);
        final PaywallSetup setup = PaywallSetupFactory.create(this, fallbackPlacement, sourceTag,
                source.variant, refreshConfig);
        paywallLauncher.launch(setup);
    }

    protected void onPaywallResult(final PaywallResult result) {
        // The result is stored before the hook runs, so subclasses see the updated AppPrefs.
        applyPaywallResult(result);
        onPurchaseFinished();
    }

    /** A purchase sets Pro; an earned reward makes Pro last from now for its period. */
    public static void applyPaywallResult(final PaywallResult result) {
        // For example, a reward of 86,400,000 ms earned at time T sets the period end to T +
        // 86,400,000. Other result types change nothing.
        if (result instanceof PaywallResult.Purchased) {
            PaywallResult.Purchased purchased = (PaywallResult.Purchased) result;
            AppPrefs.setPro(true);
            App.getController().setProUser(true);
            AppPrefs.setProProductId(purchased.getProductId());
        } else if (result instanceof PaywallResult.RewardedPeriodEarned) {
            final long duration = ((PaywallResult.RewardedPeriodEarned) result).getPeriodMillis();
            AppPrefs.setRewardedPeriodEnd(System.currentTimeMillis() + duration);
        }
    }

    private void loadAdsForPlacements() {
        final String placements = ExperimentConfig.getPlacements(this);
        // For example, "a,b" splits into ["a", "b"], and an empty or null value becomes an empty
        // array. Parts are not trimmed, so "a, b" gives " b".
        App.getController().loadPlacements(TextUtils.isEmpty(placements) ? new String[0] : placements.split(","),
                this::showDefaultPaywall);
    }

    private void showDefaultPaywall() {
        final PaywallSource.Entry source =
                PaywallSource.getEntry(this, PaywallSource.Kind.DEFAULT);
        // With no default entry, nothing is shown.
        if (source != null) {
            showPaywallFor(source, "event");
        }
    }

    /* Progress */

    private void showOverlay() {
        // Without an overlay, the saved color keeps its previous value.
        if (overlayView != null) {
            overlayView.setVisibility(View.VISIBLE);

            final Window window = getWindow();
            if (window != null) {
                // The current color is saved before the bar is set to black, so hideOverlay can
                // restore it.
                savedStatusBarColor = window.getStatusBarColor();
                getWindow().setStatusBarColor(Color.BLACK);
            } else {
                savedStatusBarColor = null;
            }
        }
    }

    private void hideOverlay() {
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);

            if (savedStatusBarColor != null) {
                if (getWindow() != null) {
                    getWindow().setStatusBarColor(savedStatusBarColor);
                }
            }
        }
    }

    /* App life-cycle */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get remote config instance.
        try {
            // If this throws, remoteConfig stays null, which fetchRemoteConfig reports as not
            // updated.
            remoteConfig = FirebaseRemoteConfig.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final int layoutResId = getLayoutResId();
        if (layoutResId != 0) {
            setContentView(layoutResId);
            ButterKnife.bind(this);
        }

        // Programmatically add overlay view.
        try {
            // The first child of android.R.id.content is the root of the inflated layout. Without
            // a layout it is null, the resulting exception is swallowed, and overlayView stays
            // null.
            final ViewGroup contentView = findViewById(android.R.id.content);
            final ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);

            overlayView = new View(rootView.getContext());
            rootView.addView(overlayView);
            // The ARGB value 0x90000000 is black at alpha 0x90, which is 144 out of 255, about 56
            // %.
            overlayView.setBackgroundColor(0x90000000);
            // Being clickable and focusable lets the overlay take touches meant for views under
            // it, and the maximum elevation draws it above them.
            overlayView.setClickable(true);
            overlayView.setFocusable(true);
            overlayView.setFocusableInTouchMode(true);
            overlayView.setElevation(Float.MAX_VALUE);

            // addView gave the overlay its parent's default params, and these are widened here to
            // fill the root.
            final ViewGroup.LayoutParams params = overlayView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            overlayView.setLayoutParams(params);

            // The overlay starts hidden. savedStatusBarColor is still null, so the status bar is
            // untouched.
            hideOverlay();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy overlay view.
        if (overlayView != null) {
            // The overlay is removed from its parent. A missing parent throws, which is ignored,
            // and the field is cleared anyway.
            try {
                ((ViewGroup) overlayView.getParent()).removeView(overlayView);
            } catch (Exception e) {
            }
            overlayView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Placements load on every resume, using whatever ExperimentConfig currently holds.
        loadAdsForPlacements();
    }
}

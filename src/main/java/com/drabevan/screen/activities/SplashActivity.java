package com.drabevan.screen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.prometheusinteractive.billing.paywall.model.PaywallSetup;
import com.drabevan.screen.App;
import com.drabevan.screen.R;

import d0.SplashConditions;

import java.util.List;
import java.util.Locale;

import od.AdHandle;

import wd.PaywallRequest;

import paywall.PaywallSetupFactory;
import paywall.PaywallSource;

import core.AppPrefs;
import ze.DeepLinkSource;
import ze.InterstitialGate;
import ze.MainHandler;

import pe.AdLoader;
import le.ConsentManager;
import ae.Loader;
import yd.AppComponent;
import ge.AppGate;
import mg.LoadTask;
import j9.ConsentAd;
import j9.ConsentForm;
import j9.ConsentResult;

/**
 * Splash activity.
 * Runs the launch flow (paywall, consent form, interstitial ad) before opening the main activity.
 */
public class SplashActivity extends IapBaseActivity implements ConsentManager.ConsentListener {

    /**
     * Bound by ButterKnife in setupLayout, so this is null until the layout has been inflated.
     */
    @BindView(R.id.root)
    View mRoot;
    @BindView(R.id.loadingAnimation)
    LottieAnimationView mLoadingAnimation;

    /**
     * Null until the Init state decides. False while a consent check is in progress, and true once
     * the check is done or not needed.
     */
    private Boolean consentCheckDone;
    private ConsentForm consentForm;
    private ConsentAd consentAd;
    private LaunchState state = LaunchState.Init;

    /**
     * The Init state waits until configReady and gateReleased are both true. layoutReady keeps
     * setupLayout from inflating twice. While showingPopup is true, a restored activity does not
     * advance on its own.
     */
    private boolean gateReleased, configReady, layoutReady, showingPopup;
    private AdHandle adHandle;
    private PaywallSource.Entry paywallHandle;
    private boolean resumed;
    /**
     * Limits the launch flow to one interstitial from tryShowAdOnce.
     */
    private boolean adShown;
    private Runnable pendingRunnable;

    /**
     * Handle deep link.
     */
    private void handleDeepLink(Intent intent) {
        if (isFinishing() || isDestroyed()) return;

        String action = intent.getAction();
        Uri data = intent.getData();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            List<String> pathSegments = data.getPathSegments();
            // Expects a path ending in open_paywall/<placement>. For example, /open_paywall/main
            // gives the segments [open_paywall, main], so the placement is "main".
            if (pathSegments.size() > 1) {
                String segment = pathSegments.get(pathSegments.size() - 2);
                if (segment.equalsIgnoreCase("open_paywall")) {
                    String placement = data.getLastPathSegment();
                    if (!TextUtils.isEmpty(placement)) {
                        App.getPaywallLauncher().open(DeepLinkSource.DEEP_LINK, placement);
                    }
                }
            }
        }
    }

    /**
     * Check if the gate is already released.
     */
    private static boolean isGateReady(Context context) {
        return AppGate.isConfigured(context);
    }

    /**
     * Check if remote config loaded or not.
     */
    private static boolean isRemoteConfigLoaded(Context context) {
        // The key must be built the same way here and in markRemoteConfigLoaded. Here it gives
        // "PREFS_KEY_REMOTE_CONFIG_LOADED_91".
        SharedPreferences prefs = context.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE);
        String key = String.format(Locale.getDefault(), "PREFS_KEY_REMOTE_CONFIG_LOADED_%d", Integer.valueOf(91));
        return prefs.getBoolean(key, false);
    }

    /**
     * Called by {@link #waitForGate()} once the gate wait is complete.
     */
    private void onGateReleased() {
        // This can run more than once, so the flag keeps advanceState from being re-entered from
        // Init.
        if (gateReleased) {
            return;
        }
        gateReleased = true;
        advanceState();
    }

    /**
     * Runs the deferred part of onCreate.
     */
    private void onCreateDeferred(SplashScreen splashScreen, Bundle bundle) {
        initFromBundle(splashScreen, bundle);
    }

    /**
     * Open the next state here.
     */
    private void onPreloadFailed(LoadTask task, Exception e) {
        // A failed preload still moves on, to the forced paywall in the Paywall state.
        advanceState();
    }

    /**
     * Shows the loaded animation.
     */
    private void onAnimationLoaded(LottieComposition composition) {
        // The animation loads asynchronously and can arrive after the activity has finished.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mLoadingAnimation.setComposition(composition);
        mRoot.setBackgroundResource(R.color.splash_bg_start);
    }

    /**
     * Load ad without starting it.
     */
    private void loadInterstitialAd() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // When remote config was already loaded, initAndStart never ran, so the layout may not
        // exist yet.
        if (!layoutReady) {
            setupLayout();
            layoutReady = true;
        }
        adHandle = AdLoader.load(this, new AdCallback());
    }

    // Sets up the layout and starts fetching the remote config.
    private void initAndStart() {
        if (!layoutReady) {
            setupLayout();
            layoutReady = true;
        }
        fetchRemoteConfig();
    }

    /**
     * Each case either stops and waits for a callback to call this again, or has already set the
     * next state and recursed.
     */
    private void advanceState() {
        switch (state) {
            case Init:
                if (advanceStateInit()) {
                    break;
                }
                return;
            case BeforePaywall:
                if (advanceStateBeforePaywall()) {
                    break;
                }
                return;
            case Paywall:
                if (advanceStatePaywall()) {
                    break;
                }
                return;
            case NoPaywall:
            case AfterPaywall:
                if (advanceStateAfterPaywall()) {
                    break;
                }
                return;
            case ConsentFormThenAd:
            case ConsentForm:
                // advanceStateConsentForm always returns true, so this case always breaks here.
                if (advanceStateConsentForm()) break;
            case AfterConsentFormThenAd:
                if (advanceStateAfterConsentFormThenAd()) {
                    break;
                }
                return;
            case AfterConsentForm:
                if (advanceStateAfterConsentForm()) {
                    break;
                }
                return;
            case StartApp:
                openMainActivity();
                break;
        }
    }

    /**
     * Case when {@link #state} is {@link LaunchState#Init}.<br/>
     * Transitions:<br/>
     * <ul>
     * <li>{@link LaunchState#Init} &rarr; {@link LaunchState#BeforePaywall}</li>
     * </ul>
     *
     * @return {@code true} to continue, {@code false} to stop.
     */
    private boolean advanceStateInit() {
        // onRemoteConfigReady and onGateReleased both call advanceState, so whichever arrives last
        // moves past Init.
        if (!configReady || !gateReleased) return false;

        // Check consent on first launch if it has not been checked yet.
        if (needsConsentCheck()) {
            startConsentCheck();
        } else {
            // This assignment and startConsentCheck both leave consentCheckDone non-null, which
            // advanceStateAfterPaywall relies on when it unboxes it.
            consentCheckDone = true;
        }

        // Next state
        state = LaunchState.BeforePaywall;
        advanceState();

        return true;
    }

    /**
     * Case when {@link #state} is {@link LaunchState#BeforePaywall}.<br/>
     * Transitions:<br/>
     * <ul>
     * <li>{@link LaunchState#BeforePaywall} &rarr; {@link LaunchState#Paywall}</li>
     * <li>{@link LaunchState#BeforePaywall} &rarr; {@link LaunchState#NoPaywall}</li>
     * </ul>
     *
     * @return {@code true} to continue, {@code false} to stop.
     */
    private boolean advanceStateBeforePaywall() {
        // Show an interstitial first, if one is due.
        if (tryShowAdOnce("BeforePaywall", this::advanceState)) {
            // The state stays unchanged. After the ad is dismissed, advanceState re-enters here,
            // and because adShown is now set it skips the ad.
            return false;
        }

        // Show paywall on open
        paywallHandle = AppPrefs.isPro() ? null
                : PaywallSource.open(this, PaywallSource.Trigger.ON_OPEN);

        // Next state
        if (paywallHandle != null) {
            // Preload here
            state = LaunchState.Paywall;
            // The flow goes on from onPreloadFailed or from a later advanceState call.
            preloadPaywall();
        } else {
            // Skip to AfterPaywall
            state = LaunchState.NoPaywall;
            advanceState();
        }

        return true;
    }

    /**
     * Case when {@link #state} is {@link LaunchState#Paywall}.<br/>
     * Transitions:<br/>
     * <ul>
     * <li>{@link LaunchState#Paywall} &rarr; {@link LaunchState#AfterPaywall}</li>
     * </ul>
     *
     * @return {@code true} to continue, {@code false} to stop.
     */
    private boolean advanceStatePaywall() {
        // Next state
        state = LaunchState.AfterPaywall;

        // Show forced popup if user is not subscribed
        if (!AppPrefs.isPro()) {
            // The state is already AfterPaywall, so onPurchaseFinished moves past the paywall.
            showForcedPaywall(paywallHandle);
        } else {
            advanceState();
        }

        return true;
    }

    /**
     * Case when {@link #state} is {@link LaunchState#NoPaywall} or {@link LaunchState#AfterPaywall}.<br/>
     * Transitions:<br/>
     * <ul>
     * <li>{@link LaunchState#AfterPaywall} &rarr; {@link LaunchState#ConsentForm}</li>
     * <li>{@link LaunchState#NoPaywall} &rarr; {@link LaunchState#ConsentFormThenAd}</li>
     * </ul>
     *
     * @return {@code true} to continue, {@code false} to stop.
     */
    private boolean advanceStateAfterPaywall() {
        // Show an interstitial first, if one is due.
        if (tryShowAdOnce("AfterPaywall", this::advanceState)) {
            return false;
        }

        // Next state
        state = state == LaunchState.NoPaywall ? LaunchState.ConsentFormThenAd
                : LaunchState.ConsentForm;

        // Continue only once the consent check has finished; the consent callbacks continue otherwise.
        if (consentCheckDone) {
            // When consentCheckDone is false, the consent callbacks call advanceState once the
            // check finishes.
            advanceState();
        }
        return true;
    }

    /**
     * Case when {@link #state} is {@link LaunchState#ConsentFormThenAd} or {@link LaunchState#ConsentForm}.<br/>
     * Transitions:<br/>
     * <ul>
     * <li>{@link LaunchState#ConsentFormThenAd} &rarr; {@link LaunchState#AfterConsentFormThenAd}</li>
     * <li>{@link LaunchState#ConsentForm} &rarr; {@link LaunchState#AfterConsentForm}</li>
     * </ul>
     *
     * @return {@code true} to continue, {@code false} to stop.
     */
    private boolean advanceStateConsentForm() {
        // Next state
        state = state == LaunchState.ConsentFormThenAd ? LaunchState.AfterConsentFormThenAd
                : LaunchState.AfterConsentForm;

        // Show consent form if one is available
        if (consentForm != null) {
            // The state is set first, so the consent callbacks that follow the form advance to the
            // next state.
            showConsentForm();
        } else {
            // Otherwise, continue with the next state.
            advanceState();
        }
        return true;
    }

    /**
     * Case when {@link #state} is {@link LaunchState#AfterConsentFormThenAd}.<br/>
     * Transitions:<br/>
     * <ul>
     * <li>{@link LaunchState#AfterConsentFormThenAd} &rarr; {@link LaunchState#StartApp}</li>
     * </ul>
     *
     * @return {@code true} to continue, {@code false} to stop.
     */
    private boolean advanceStateAfterConsentFormThenAd() {
        // Show an interstitial first, if one is due.
        if (tryShowAdOnce("DayAfterFirstOpen", this::advanceState)) {
            return false;
        }

        // Next state
        state = LaunchState.StartApp;

        // Load the launch ad if ads are due
        if (isAdDue()) {
            // The state is already StartApp, so AdCallback's advanceState opens the main activity
            // whether or not the ad shows.
            loadInterstitialAd();
        } else {
            // Skip to StartApp
            advanceState();
        }
        return true;
    }

    /**
     * Case when {@link #state} is {@link LaunchState#AfterConsentForm}.<br/>
     * Transitions:<br/>
     * <ul>
     * <li>{@link LaunchState#AfterConsentForm} &rarr; {@link LaunchState#StartApp}</li>
     * </ul>
     *
     * @return {@code true} to continue, {@code false} to stop.
     */
    private boolean advanceStateAfterConsentForm() {
        // Show an interstitial first, if one is due.
        if (tryShowAdOnce("DayAfterFirstOpen", this::advanceState)) {
            // As in advanceStateBeforePaywall, the dismiss callback re-enters with the same state
            // and continues past the ad.
            return false;
        }

        // Next state
        state = LaunchState.StartApp;

        // Skip to StartApp
        advanceState();
        return true;
    }

    /**
     * Preload paywall.
     */
    private void preloadPaywall() {
        String placement = paywallHandle.placement;
        PaywallSetup setup = PaywallSetupFactory.create(this, AppPrefs.getProductId(),
                "preload", paywallHandle.variant, false);
        Loader.load(this, AppComponent.Holder.from(this).getRepository(),
                new PaywallRequest(placement, setup, true),
                (task, error) -> onPreloadFailed(task, error));
    }

    /**
     * The result is remembered across launches, so later launches skip fetching the remote config.
     */
    private static void markRemoteConfigLoaded(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SplashActivity",
                Context.MODE_PRIVATE).edit();
        String key = String.format(Locale.getDefault(), "PREFS_KEY_REMOTE_CONFIG_LOADED_%d", Integer.valueOf(91));
        editor.putBoolean(key, true).apply();
    }

    /**
     * Check if consent has to be checked: first launch and no consent result yet.
     *
     * @return true if it has to, false otherwise
     */
    private boolean needsConsentCheck() {
        // This holds only before the first consent check starts. startConsentCheck sets
        // consentCheckDone to false, so the check is never started twice.
        return AppPrefs.isFirstLaunch() && consentCheckDone == null;
    }

    /**
     * Check if ad is due.
     */
    private boolean isAdDue() {
        return AppPrefs.isAdEnabled() && !AppPrefs.isPro();
    }

    /**
     * Show consent form.
     */
    private void showConsentForm() {
        if (isFinishing() || isDestroyed()) return;
        // The fields are cleared before showing, so each form is shown at most once. If the
        // activity is finishing, the form is kept.
        ConsentForm form = consentForm;
        ConsentAd ad = consentAd;
        consentForm = null;
        consentAd = null;
        showingPopup = true;
        ConsentManager.showConsent(this, form, ad, this);
    }

    /**
     * Inflates the layout and loads the splash animation.
     */
    private void setupLayout() {
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);
        LottieCompositionFactory.fromRawRes(this, R.raw.loading_animation)
                .addListener(composition -> onAnimationLoaded(composition));
    }

    /**
     * Show forced popup if user is not subscribed.
     */
    private void showForcedPaywall(PaywallSource.Entry handle) {
        if (isFinishing() || isDestroyed()) return;
        showPaywallFor(handle, "forced_popup");
        showingPopup = true;
    }

    /**
     * Try to show an interstitial ad, at most once per launch and only when more than a day
     * has passed since {@link AppPrefs#getLastAdTime()}.
     *
     * @return {@code true} if the ad is shown.
     */
    private boolean tryShowAdOnce(String placement, Runnable onDismiss) {
        // 86400000 ms = 24 × 60 × 60 × 1000, one day since the last ad. The short-circuit keeps
        // tryShow from running once adShown is set.
        if (System.currentTimeMillis() - AppPrefs.getLastAdTime() > 86400000 // 24h
                && !adShown
                && InterstitialGate.tryShow(this, placement, onDismiss)) {
            adShown = true;
            return true;
        }
        return false;
    }

    /**
     * Open main activity to the app.
     */
    private void openMainActivity() {
        if (isFinishing() || isDestroyed()) return;
        // The first launch ends here, so later launches skip the first-launch consent check.
        AppPrefs.setFirstLaunch(false);
        startActivity(MainActivity.createIntent(this));
        finish();
    }

    /**
     * Init data based on saved instance state.
     */
    private void initFromBundle(SplashScreen splashScreen, Bundle bundle) {
        // A null bundle means a fresh start. On a restore, the config and the gate are treated as
        // already done.
        if (bundle == null) {
            if (!isRemoteConfigLoaded(SplashActivity.this)) {
                initAndStart();
            } else {
                configReady = true;
            }

            if (!isGateReady(SplashActivity.this)) {
                waitForGate();
            } else {
                gateReleased = true;
            }
        } else {
            configReady = true;
            gateReleased = true;
        }

        // The deep link is only handled on a fresh start, so a recreation does not reopen the same
        // paywall.
        queryProStatus(false);

        // Handle Deep Link
        if (bundle == null) handleDeepLink(getIntent());

        // Check waiting popup on start
        showingPopup = bundle != null && bundle.getBoolean("STATE_IS_SHOWING_POPUP", false);
        // A restored popup holds the flow until onPurchaseFinished or a consent callback calls
        // advanceState.
        if (!showingPopup) {
            advanceState();
        }

        // Condition for keeping the system splash on screen
        splashScreen.setKeepOnScreenCondition(SplashConditions::keepOnScreen);
    }

    /**
     * Starts the consent check.
     */
    private void startConsentCheck() {
        // Setting false marks the check as pending. The consent callbacks set it to true.
        consentCheckDone = false;
        ConsentManager.checkConsent(SplashActivity.this, SplashActivity.this, false);
    }

    /**
     * Waits for the gate, then continues via {@link #onGateReleased()}.
     */
    private void waitForGate() {
        AppGate.waitFor(this, App.getInstance(), () -> onGateReleased());
    }

    /**
     * @param context context.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, SplashActivity.class);
    }

    @Override
    public void onConsentReady(ConsentForm form, ConsentAd ad) {
        consentForm = form;
        consentAd = ad;
        consentCheckDone = true;
        // Outside the consent states, the form and ad are only stored, and advanceStateConsentForm
        // shows them later.
        switch (state) {
            case ConsentFormThenAd:
            case ConsentForm:
            case AfterConsentFormThenAd:
            case AfterConsentForm:
                showConsentForm();
                break;
        }
    }

    @Override
    protected int getLayoutResId() {
        // This class inflates its own layout in setupLayout.
        return 0;
    }

    @Override
    protected void onPurchaseFinished() {
        showingPopup = false;
        advanceState();
    }

    @Override
    protected void onRemoteConfigReady(boolean loaded) {
        super.onRemoteConfigReady(loaded);

        if (isFinishing() || isDestroyed()) return;

        if (loaded) {
            markRemoteConfigLoaded(SplashActivity.this);
        }

        // Advances only on the first report. A failed load still releases the flow but is not
        // saved to preferences.
        if (!configReady) {
            configReady = true;
            advanceState();
        }
    }

    @Override
    public void onConsentUpdated(ConsentResult result) {
        consentCheckDone = true;
        switch (state) {
            case ConsentFormThenAd:
            case ConsentForm:
            case AfterConsentFormThenAd:
            case AfterConsentForm:
                advanceState();
                break;
        }
    }

    @Override
    public void onAdDismissed(boolean showAgain) {
        // showingPopup is cleared only when showAgain is true.
        if (showAgain) {
            showingPopup = false;
        }

        consentCheckDone = true;
        switch (state) {
            case ConsentFormThenAd:
            case ConsentForm:
            case AfterConsentFormThenAd:
            case AfterConsentForm:
                advanceState();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // SplashScreen is installed before super.onCreate.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);

        super.onCreate(bundle);

        // Lay out behind the system bars and set their colors
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        window.setNavigationBarColor(Color.BLACK);

        // The remaining setup runs on a later main-thread message. onDestroy cancels it if the
        // activity dies first.
        pendingRunnable = () -> onCreateDeferred(splashScreen, bundle);
        MainHandler.post(pendingRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingRunnable != null) {
            MainHandler.cancel(pendingRunnable);
        }
        // Frees the interstitial if the activity goes away while the ad is loading or showing.
        if (adHandle != null) {
            adHandle.destroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Handle new intent
        handleDeepLink(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AdCallback only shows the ad while the activity is resumed and otherwise skips it.
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("STATE_IS_SHOWING_POPUP", showingPopup);
    }

    private class AdCallback extends AdHandle.Listener {

        @Override
        public void onAdReady(boolean loaded) {
            if (isFinishing() || isDestroyed()) return;

            // The ad must be loaded and still due, since a purchase may have made the user pro in
            // the meantime.
            if (resumed && loaded && isAdDue()) {
                adHandle.show(SplashActivity.this);
            } else {
                advanceState();
            }
        }

        @Override
        public void onAdFinished(boolean timeout) {
            // Continue the launch flow once the ad is done.
            if (isFinishing() || isDestroyed()) return;
            advanceState();
        }
    }

    /**
     * Launch state.
     */
    private enum LaunchState {
        Init,
        BeforePaywall,
        Paywall,
        NoPaywall,
        AfterPaywall,
        ConsentFormThenAd,
        ConsentForm,
        AfterConsentFormThenAd,
        AfterConsentForm,
        StartApp
    }
}

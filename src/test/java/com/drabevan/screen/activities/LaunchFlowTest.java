/*
 * Robolectric tests of the launch that starts at SplashActivity: loading remote config, the
 * first-start paywall, the consent form, the ads, deep links and recreation. config writes the
 * values for the next fetch to a temp file and names it in the screen.remote.config property.
 * launch builds the splash and runs posted work without moving the clock, and started or
 * startedIntents take the starts off Robolectric's list, so each check sees only what started
 * since the last one. Remote config state and store state outlive a test in the same JVM, so
 * tearDown resets them.
 */
package com.drabevan.screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import app.recording.PanelSettings;
import com.drabevan.screen.R;
import core.AppPrefs;
import com.drabevan.screen.testing.TestStore;

@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {

    /**
     * The splash's preference key marking that a config load has been remembered.
     */
    private static final String LOADED_KEY = "PREFS_KEY_REMOTE_CONFIG_LOADED_91";
    /**
     * One hour in milliseconds, 3600 x 1000.
     */
    private static final long HOUR = 3600_000L;

    @After
    public void tearDown() throws Exception {
        System.clearProperty("screen.remote.config");
        TestStore.setPaid(false);
        // The remote config stand-in keeps its activated values for the JVM: back to a fresh process's.
        Field instance = FirebaseRemoteConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a new object with nothing
        // activated.
        instance.set(null, null);
    }

    /** Remote config for the next fetch; a unique line makes each test's first activation report new values. */
    private static void config(String lines) throws Exception {
        File file = File.createTempFile("remote", ".properties");
        file.deleteOnExit();
        // The nanoTime line makes every file differ, so the first activation in each test sees
        // changed values.
        Files.write(file.toPath(), (lines + "\nrun=" + System.nanoTime() + "\n").getBytes("UTF-8"));
        // Set after the file is written, so a fetch that reads the property finds the complete
        // file.
        System.setProperty("screen.remote.config", file.getPath());
    }

    /** Starts the launcher activity as the system does and runs the main looper without moving the clock. */
    private static ActivityController<SplashActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent == null) {
            // With no intent given, the launcher intent is used, as the home screen would send it.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Delayed work stays queued; tests move the clock themselves when they need it to run.
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The activities started since the last call, in start order (Robolectric hands out the latest first). */
    private static List<Intent> startedIntents() {
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Adding each intent at the front turns Robolectric's latest-first order into start
            // order.
            intents.add(0, i);
        }
        return intents;
    }

    private static List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i : startedIntents()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static SharedPreferences splashPrefs() {
        // The splash's own preferences file, where the loaded flag is kept.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SplashActivity", Context.MODE_PRIVATE);
    }

    @Test
    public void launcherShowsThePaywallOnOpenToNonProUsersThenOpensMain() throws Exception {
        // Variant 1 gives the first paywall screen as the forced popup.
        config("go_pro_variant_on_first_start=1");
        ActivityController<SplashActivity> c = launch(null);

        // The first load is remembered and releases the gate at once; the preloaded paywall is the forced popup.
        assertTrue(splashPrefs().getBoolean(LOADED_KEY, false));
        // The paywall is started for a result, so the splash waits for its answer.
        ShadowActivity.IntentForResult paywall = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(GoProActivity.class.getName(), paywall.intent.getComponent().getClassName());
        assertEquals("forced_popup", paywall.intent.getStringExtra("EXTRA_SOURCE"));
        // Clears the start list, so that the next check sees only what the result causes.
        started();
        assertFalse(c.get().isFinishing());

        // Closing it without a purchase continues the launch.
        shadowOf(c.get()).receiveResult(paywall.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(MainActivity.class.getName()), started());
        assertTrue(c.get().isFinishing());
        assertFalse(AppPrefs.isFirstLaunch());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A pro user (the store holds the entitlement) goes straight to the main screen on a fresh start.
        AppPrefs.setFirstLaunch(true);
        // Clearing the loaded flag makes this second launch fetch and load again, as a fresh start
        // would.
        splashPrefs().edit().clear().commit();
        // The store now reports the entitlement, so the paywall is skipped and the pro flag is
        // set.
        TestStore.setPaid(true);
        config("go_pro_variant_on_first_start=1");
        launch(null);
        assertEquals(List.of(MainActivity.class.getName()), started());
        assertTrue(AppPrefs.isPro());
    }

    @Test
    public void remoteConfigValuesLandUnderTheNamesTheyAreReadBy() throws Exception {
        // These preset values differ from the ones after the load, so each assertion below shows
        // that the load wrote that name.
        AppPrefs.setGoProVariant(2);
        AppPrefs.setGoProVariantOnRemoveAds(0);
        AppPrefs.setGoProVariantOnFirstStart(2);
        config("revenue_cat_offering=yearly\nads_engine=applovin\nshow_main_native_ad=TRUE\n"
                + "show_post_recording_dialog=true\ntrack_performance=1\ngo_pro_variant_regular=2");
        launch(null);

        assertEquals("yearly", AppPrefs.getProductId());
        assertEquals("applovin", AppPrefs.getAdsEngine());
        // TRUE for show_main_native_ad and 1 for track_performance both read back false, while
        // true for the post-recording dialog reads true.
        assertFalse(AppPrefs.isShowMainNativeAd());
        assertTrue(AppPrefs.isShowPostRecordingDialog());
        assertFalse(AppPrefs.isTrackPerformance());
        assertEquals(1, AppPrefs.getGoProVariant());
        assertEquals(2, AppPrefs.getGoProVariantOnRemoveAds());
        assertEquals(0, AppPrefs.getGoProVariantOnFirstStart());
        assertEquals(2, AppPrefs.getGoProVariantRegular());
        assertEquals(List.of(MainActivity.class.getName()), started());
    }

    @Test
    public void configAlreadyLoadedIsNotFetchedAgain() throws Exception {
        // With the loaded flag already set, no fetch happens, so the first-start variant keeps its
        // default 0 although the config gives 1.
        splashPrefs().edit().putBoolean(LOADED_KEY, true).commit();
        config("go_pro_variant_on_first_start=1");
        launch(null);

        assertEquals(0, AppPrefs.getGoProVariantOnFirstStart());
        assertEquals(List.of(MainActivity.class.getName()), started());
    }

    @Test
    public void loadWithNothingNewIsNotRememberedAndTheGateOpensAfterItsWait() throws Exception {
        // The values are active already (as after a launch earlier in this process), so the fetch reports no change.
        config("go_pro_variant_on_first_start=0");
        // Activating the same values ahead of the launch means the launch's fetch finds nothing
        // new.
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        launch(null);
        assertTrue(started().isEmpty());

        // Nothing starts until the clock passes the gate's wait; 5 seconds covers it, and the flag
        // stays unset.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of(MainActivity.class.getName()), started());
        assertFalse(splashPrefs().getBoolean(LOADED_KEY, false));
    }

    @Test
    public void consentFormShowsOnceOnTheFirstLaunch() throws Exception {
        config("show_consent_form=true");
        launch(null);
        // The consent dialog holds the launch: nothing starts until it is accepted.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(started().isEmpty());

        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(MainActivity.class.getName()), started());
        // Accepting starts MainActivity and shows no other dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Later launches check no consent.
        launch(null);
        assertEquals(List.of(MainActivity.class.getName()), started());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void interstitialShowsOncePerLaunchAndOnlyADayAfterTheLastAd() throws Exception {
        // 25 hours ago is over a day, so an interstitial is due.
        AppPrefs.setLastAdTime(System.currentTimeMillis() - 25 * HOUR);
        config("show_ad_screen_on_start=true");
        launch(null);

        // The interstitial records its time; with the time set back, only the once-per-launch rule holds back a
        // second one. Then (ads being due) the launch ad; each close moves on.
        assertTrue(System.currentTimeMillis() - AppPrefs.getLastAdTime() < HOUR);
        long dayAgo = System.currentTimeMillis() - 25 * HOUR;
        // The time is set back to 25 hours again, so that only the once-per-launch rule keeps a
        // second interstitial from showing.
        AppPrefs.setLastAdTime(dayAgo);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(started().isEmpty());
        // The second dialog is the launch ad; closing it starts MainActivity and leaves the last
        // ad time unchanged.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(MainActivity.class.getName()), started());
        assertEquals(dayAgo, AppPrefs.getLastAdTime());

        // Less than a day later: the launch ad only.
        long hoursAgo = System.currentTimeMillis() - 23 * HOUR;
        AppPrefs.setLastAdTime(hoursAgo);
        launch(null);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(MainActivity.class.getName()), started());
        assertEquals(hoursAgo, AppPrefs.getLastAdTime());
    }

    @Test
    public void deepLinkOpensThePaywallForItsPlacementWhoseRewardIsApplied() throws Exception {
        // P1D is an ISO-8601 period of one day.
        config("go_pro_button_mode=RewardedAd\ngo_pro_rewarded_period_length=P1D");
        // The last path segment is the placement, and the paywall gets the source
        // deep_link_banner.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("screenrecorder://com.drabevan.screen/open_paywall/banner"))
                .setClassName("com.drabevan.screen", SplashActivity.class.getName());
        launch(link);

        List<Intent> intents = startedIntents();
        // Both start at once, the paywall first and MainActivity after it.
        assertEquals(2, intents.size());
        assertEquals(GoProActivity.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals("deep_link_banner", intents.get(0).getStringExtra("EXTRA_SOURCE"));
        assertEquals(MainActivity.class.getName(), intents.get(1).getComponent().getClassName());

        // No caller gets its result: the whole ad watched there unlocks Pro for the period all the same.
        GoProActivity paywall = Robolectric.buildActivity(GoProActivity.class, intents.get(0)).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        paywall.findViewById(R.id.watchAdButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        press((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(paywall.isFinishing());
        // The reward turns on pro in PanelSettings, while the AppPrefs pro flag stays false.
        assertTrue(PanelSettings.isPro());
        assertFalse(AppPrefs.isPro());
    }

    @Test
    public void restoredSplashWithThePaywallShowingDoesNotAdvance() throws Exception {
        // Variant 2 gives the second paywall screen.
        config("go_pro_variant_on_first_start=2");
        ActivityController<SplashActivity> c = launch(null);
        assertEquals(GoPro2Activity.class.getName(), started().get(0));

        // Recreating the splash while the paywall is open, then 10 seconds of clock, must start
        // nothing and leave the splash running.
        c.recreate();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(started().isEmpty());
        assertFalse(c.get().isFinishing());
    }
}

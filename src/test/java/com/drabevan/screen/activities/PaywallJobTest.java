/*
 * Drives the paywall screens under Robolectric against a test store whose paid flag starts false
 * and is reset after each test. The tests check the screens' texts, analytics events, results and
 * pro flags. Remote config and the store catalog are read from temp files named in system
 * properties, which tearDown clears. Each test starts a screen and runs its queued main-thread
 * messages with idle. It then clicks views and reads texts, dialogs, log lines and the activity
 * result. Results are handed back to the opener with receiveResult to check the pro flags it sets.
 */
package com.drabevan.screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabevan.screen.R;
import com.prometheusinteractive.billing.paywall.model.PaywallResult;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.recording.PanelSettings;
import app.ui.fragments.SettingsFragment;
import core.AppPrefs;
import com.drabevan.screen.testing.TestStore;

/** J10: the paywall screens and the purchase flow, on the store stand-in that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaywallJobTest {

    /**
     * Marks the intro completed before any screen is built, then writes the static flag of
     * ButterKnife's click debouncer so a test's clicks are never dropped.
     */
    @Before
    public void setUp() throws Exception {
        PanelSettings.setIntroCompleted(true);
        // ButterKnife re-enables clicks on a main-thread message, which is lost when a test ends right after a click.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        // The field is private and static, so access is opened and setBoolean is called with a
        // null receiver.
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /**
     * Puts shared process state back: the store's paid flag and both file-path properties would
     * otherwise carry into later tests.
     */
    @After
    public void tearDown() {
        TestStore.setPaid(false);
        System.clearProperty("screen.remote.config");
        System.clearProperty("screen.store.catalog");
    }

    /**
     * Each pass moves the looper clock 1 ms and runs the messages then due, so answers that post
     * further answers, and the 1 ms delay after the last, all run within the five passes.
     */
    private static void idle() {
        // Store answers come on later messages; the content shows 1 ms after the last of them.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
    }

    /**
     * Casts without a check: the id must name a TextView inside root, or this throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the decor view, so an id anywhere in the activity's window is found.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Writes content to a new temp file deleted at JVM exit; its path goes into the system
     * property the app reads. getBytes uses the platform charset, and the content here is ASCII.
     */
    private static File write(String name, String content) throws Exception {
        File file = File.createTempFile(name, ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /**
     * setup runs create, start and resume; idle then lets the store answers arrive before the
     * caller reads any view.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T paywall = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return paywall;
    }

    /**
     * Counts log lines under the ScreenRecorder tag whose message is exactly "Event: " plus the
     * name; a count of 1 means the event was sent once during the test.
     */
    private static long events(String name) {
        return ShadowLog.getLogsForTag("ScreenRecorder").stream().filter(l -> l.msg.equals("Event: " + name)).count();
    }

    /**
     * Clicks the positive button of the latest dialog, idles so the work its handler posts runs,
     * and returns the dialog so callers can read its title.
     */
    private static AlertDialog clickDialogOk() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /**
     * Row 1 of the settings list starts GoPro2Activity for a result with the source and
     * refresh-config extras, and a second activity is then built from that same intent, as the
     * system would.
     */
    @Test
    public void removeAdsRowOpensGoPro2WhoseUnpaidPurchaseLeavesUserNonProAndCloseCancels() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createSettingsIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Lets the fragment attach and bind its rows so the view holder at position 1 exists.
        idle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        settings.getListView().findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowActivity.IntentForResult offer = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoPro2Activity.class.getName(), offer.intent.getComponent().getClassName());
        assertEquals("settings_remove_ads", offer.intent.getStringExtra("EXTRA_SOURCE"));
        assertTrue(offer.intent.getBooleanExtra("REFRESH_CONFIG", false));

        GoPro2Activity paywall = Robolectric.buildActivity(GoPro2Activity.class, offer.intent).setup().get();
        // Checked before idle: while the store query is still queued, only the progress bar shows.
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.GONE, paywall.findViewById(R.id.contentElements).getVisibility());
        idle();
        assertEquals(View.GONE, paywall.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, paywall.findViewById(R.id.contentElements).getVisibility());
        // Price in micros and currency, the one-year period in months, the catalog's 3-day trial.
        assertEquals("Only $4.99 for 12 months", text(paywall, R.id.subtitle));
        // Both texts come from the same product; only this one adds the catalog's trial.
        assertEquals("3 days free, then $4.99 for 12 months", text(paywall, R.id.belowButtonText));
        assertTrue(text(paywall, R.id.legalText).contains("Terms of Service and Privacy Policy"));
        // Each name is counted on its own, so a duplicate of any of the four fails; the last two
        // add the source extra to the base names.
        for (String name : new String[]{"paywall_opened", "go_pro2_opened", "paywall_opened_settings_remove_ads",
                "go_pro2_opened_settings_remove_ads"}) {
            assertEquals(name, 1, events(name));
        }

        // The purchase runs under the overlay; the unpaid store leaves the user non-pro and the overlay hides.
        ViewGroup root = (ViewGroup) ((ViewGroup) paywall.findViewById(android.R.id.content)).getChildAt(0);
        // The overlay is the last child of the content root, so it is drawn above the rest.
        View overlay = root.getChildAt(root.getChildCount() - 1);
        paywall.findViewById(R.id.goProButton).performClick();
        // Visible right after the click, before idle lets the store's answer arrive.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(AppPrefs.isPro());
        assertFalse(paywall.isFinishing());

        // Back does not close this screen; only the close button does, returning RESULT_CANCELED.
        paywall.onBackPressed();
        assertFalse(paywall.isFinishing());
        paywall.findViewById(R.id.closeButton).performClick();
        idle();
        assertTrue(paywall.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paywall).getResultCode());
        // The cancelled result goes to the opener, which must leave its pro flag off.
        shadowOf(main).receiveResult(offer.intent, Activity.RESULT_CANCELED, null);
        assertFalse(PanelSettings.isPro());
    }

    @Test
    public void priceTextsFollowTheProductAndMissingProductsCloseAsCancelled() throws Exception {
        // Two products, a monthly default and a weekly fallback; the 2990000 micros divided by
        // 1,000,000 give 2.99, and P1M gives "1 month".
        System.setProperty("screen.store.catalog", write("catalog", "default m:monthly SUBS 2990000 EUR P1M -\n"
                + "fallback w:weekly SUBS 990000 USD P1W -\n").getPath());
        GoProActivity paywall = open(GoProActivity.class, new Intent());
        // Another currency keeps its code; without a trial three days are shown.
        assertEquals("Then EUR2.99 for 1 month. Cancel anytime.", text(paywall, R.id.belowButtonText));
        assertEquals("Try 3 days free", text(paywall.findViewById(R.id.goProButton), R.id.title));

        // Only the default product is listed now; without the fallback the screen finishes at once
        // with RESULT_CANCELED.
        System.setProperty("screen.store.catalog", write("catalog", "default m:monthly SUBS 2990000 EUR P1M -\n").getPath());
        paywall = open(GoProActivity.class, new Intent());
        assertTrue(paywall.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(paywall).getResultCode());
    }

    @Test
    public void watchedAdReturnsTheParsedRewardedPeriodWhichTheOfferStarts() throws Exception {
        // Rewarded-ad mode with a period of P1DT2H, and a title holding HTML tags and a
        // placeholder for that period.
        System.setProperty("screen.remote.config", write("config",
                "go_pro_button_mode=RewardedAd\ngo_pro_rewarded_period_length=P1DT2H\n"
                + "go_pro_title_text=<b>Pro</b> for %rewarded_period_length%\ngo_pro_title_text_color=#FF0000\n").getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showPremiumOffer starts the offer for a result with the source crop_video;
        // setCallingActivity gives the built screen the caller a started-for-result activity has.
        PanelSettings.showPremiumOffer(main, "crop_video");
        ShadowActivity.IntentForResult offer = shadowOf(main).getNextStartedActivityForResult();
        GoProActivity paywall = open(GoProActivity.class, offer.intent);
        shadowOf(paywall).setCallingActivity(main.getComponentName());
        assertEquals(View.GONE, paywall.findViewById(R.id.goProButton).getVisibility());
        // P1DT2H is formatted as "1 Day And 2 Hours" and put in place of %rewarded_period_length%;
        // the <b> tags are applied as styling, not shown as text.
        assertEquals("Get Pro for 1 Day And 2 Hours", text(paywall.findViewById(R.id.watchAdButton), R.id.subtitle));
        assertEquals("Pro for 1 Day And 2 Hours", text(paywall, R.id.title));
        // #FF0000 gives opaque red: full alpha is added, so 0xFFFF0000.
        assertEquals(0xFFFF0000, ((TextView) paywall.findViewById(R.id.title)).getCurrentTextColor());

        paywall.findViewById(R.id.watchAdButton).performClick();
        idle();
        // The ad finishes within idle; the dialog's OK sends the reward result.
        clickDialogOk();
        assertTrue(paywall.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(paywall).getResultCode());
        Intent result = shadowOf(paywall).getResultIntent();
        // 1 day and 2 hours are 26 hours, and 26 × 3,600,000 ms = 93,600,000 ms.
        assertEquals(93_600_000L, ((PaywallResult.RewardedPeriodEarned) result.getParcelableExtra("PAYWALL_RESULT"))
                .getPeriodMillis());
        assertEquals(1, events("go_pro_reward_received_crop_video"));

        // The opener starts the earned period: PanelSettings reports pro while the stored purchase
        // flag in AppPrefs stays off.
        shadowOf(main).receiveResult(offer.intent, Activity.RESULT_OK, result);
        assertTrue(PanelSettings.isPro());
        assertFalse(AppPrefs.isPro());
    }

    @Test
    public void restoreFindsNoPurchaseUnpaidAndRestoresAndClosesWhenPaid() {
        GoProActivity paywall = open(GoProActivity.class, new Intent());
        paywall.findViewById(R.id.restorePurchase).performClick();
        idle();
        // With the unpaid store the restore finds nothing; the screen stays, and the restore
        // button is enabled again for another try.
        AlertDialog dialog = clickDialogOk();
        assertEquals("No purchase found", shadowOf(dialog).getTitle().toString());
        assertFalse(paywall.isFinishing());
        assertTrue(paywall.findViewById(R.id.restorePurchase).isEnabled());

        // Opening with a paid store queries the entitlement and stores pro before any click.
        TestStore.setPaid(true);
        paywall = open(GoProActivity.class, new Intent());
        assertTrue(AppPrefs.isPro());
        paywall.findViewById(R.id.restorePurchase).performClick();
        // No idle comes first: the new dialog must already be the latest one, or the title check
        // reads the earlier one.
        dialog = clickDialogOk();
        assertEquals("Purchase restored", shadowOf(dialog).getTitle().toString());
        assertTrue(paywall.isFinishing());
    }

    @Test
    public void paidPurchaseSetsProFromTheProEntitlementReportsItOnceAndReturnsTheProduct() {
        // A pro flag stored before the screen opens.
        AppPrefs.setPro(true);
        GoProActivity paywall = open(GoProActivity.class, new Intent().putExtra("EXTRA_SOURCE", "test"));
        // The unpaid store holds no entitlement: a stored pro status does not survive the query.
        assertFalse(AppPrefs.isPro());

        // The store turns paid only now, so the click's purchase succeeds.
        TestStore.setPaid(true);
        paywall.findViewById(R.id.goProButton).performClick();
        idle();
        assertTrue(AppPrefs.isPro());
        // Each event must be sent exactly once; the trial event ends with the source extra, test.
        assertEquals(1, events("purchase_subs"));
        assertEquals(1, events("go_pro_started_trial_test"));
        assertTrue(paywall.isFinishing());
        // The result carries the id of the product bought.
        assertEquals("pro_yearly", ((PaywallResult.Purchased) shadowOf(paywall).getResultIntent()
                .getParcelableExtra("PAYWALL_RESULT")).getProductId());
    }
}

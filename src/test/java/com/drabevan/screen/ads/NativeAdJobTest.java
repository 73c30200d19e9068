/*
 * Starts the main screen with the ad engine and the main native ad switch set in AppPrefs, runs
 * the ad load and layout on the main looper, and checks what lands in the container under the
 * recordings list. Each engine puts one ad view of its own type there, bound with the same
 * headline, body and call-to-action texts. The tests also check where each engine places the image
 * and the measured height caps. They also check that the container is empty and gone whenever no
 * ad should show.
 */
package com.drabevan.screen.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.drabevan.screen.R;
import com.drabevan.screen.activities.MainActivity;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import adcore.TestAd;
import app.recording.PanelSettings;
import core.AppPrefs;

/** J12: the main native ad under the recordings list, from the engine remote config names. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdJobTest {

    /**
     * Set by startMainScreen and kept so a test can keep driving the last screen it started.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        PanelSettings.setIntroCompleted(true);
    }

    /** Starts the main screen with the values the splash's remote config fetch would have stored. */
    private ViewGroup startMainScreen(String engine, boolean showMainNativeAd) {
        AppPrefs.setAdsEngine(engine);
        AppPrefs.setShowMainNativeAd(showMainNativeAd);
        // setup runs create, start and resume; settle then lets the load and layout finish before
        // the container is returned.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
        return activity.findViewById(R.id.mainNativeAdContainer);
    }

    /** Runs the ad's load and the layout passes (the height limits clamp on layout and pre-draw). */
    private static void settle() {
        // Five steps of 20 ms, 100 ms of looper time in all, and each step runs every message due
        // by then.
        for (int i = 0; i < 5; i++) ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Shared by both engines: the same three texts must come through whichever ad view binds them.
     */
    private static void assertTestAdTexts(ViewGroup container) {
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Test ad", text(container, R.id.native_ad_headline));
        assertEquals(TestAd.BODY, text(container, R.id.native_ad_body));
        assertEquals(TestAd.CALL_TO_ACTION, text(container, R.id.native_ad_call_to_action));
    }

    @Test
    public void adMobAdIsBoundUnderTheRecordingsList() {
        ViewGroup container = startMainScreen("admob", true);

        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof NativeAdView);
        assertTestAdTexts(container);
        // AdMob places its image as the single ImageView child of the media view, cropped to fill,
        // and the main image view stays hidden.
        ViewGroup media = container.findViewById(R.id.native_ad_media);
        assertEquals(1, media.getChildCount());
        ImageView image = (ImageView) media.getChildAt(0);
        assertNotNull(image.getDrawable());
        assertEquals(ImageView.ScaleType.CENTER_CROP, image.getScaleType());
        assertEquals(View.GONE, container.findViewById(R.id.native_ad_main).getVisibility());
    }

    @Test
    public void appLovinAdIsBoundUnderTheRecordingsList() {
        ViewGroup container = startMainScreen("applovin", true);

        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof MaxNativeAdView);
        assertTestAdTexts(container);
        // AppLovin fills native_ad_main instead; its media group shows while the media view itself
        // is hidden.
        assertNotNull(((ImageView) container.findViewById(R.id.native_ad_main)).getDrawable());
        assertEquals(View.VISIBLE, container.findViewById(R.id.native_ad_media_group).getVisibility());
        assertEquals(View.GONE, container.findViewById(R.id.native_ad_media).getVisibility());
    }

    /**
     * A wide screen makes the test ad's image tall enough for the content to pass its cap. No ad: on the settings
     * page, for a user who became pro there, with the ad switched off, or with an engine remote config doesn't name.
     */
    @Test
    @Config(qualifiers = "w600dp-h1000dp")
    public void heightIsCappedAndNoAdShowsOnSettingsForProOrWhenSwitchedOff() {
        // For each engine the content is clamped to the content max and the ad view to that plus
        // the extra, both in pixels from dimens.
        for (String engine : new String[]{"admob", "applovin"}) {
            ViewGroup container = startMainScreen(engine, true);
            View adView = container.getChildAt(0);
            View content = adView.findViewById(R.id.native_ad_content);
            int contentMax = activity.getResources().getDimensionPixelSize(R.dimen.main_native_ad_content_max_height);
            int extra = activity.getResources().getDimensionPixelSize(R.dimen.main_native_ad_container_max_height_extra);
            assertEquals(engine, contentMax, content.getMeasuredHeight());
            assertEquals(engine, content.getMeasuredHeight() + extra, adView.getMeasuredHeight());
        }

        // The container of the last screen started in the loop, the applovin one, is kept across
        // navigation.
        ViewGroup container = activity.findViewById(R.id.mainNativeAdContainer);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        settle();
        assertNoAd(container);
        // Pro is set while settings shows; coming back must not bring the ad back. It is reset so
        // the later starts run as non-pro.
        AppPrefs.setPro(true);
        activity.navigateBack();
        settle();
        assertNoAd(container);
        AppPrefs.setPro(false);

        assertNoAd(startMainScreen("admob", false));
        // An empty engine name matches no engine, so nothing is bound.
        assertNoAd(startMainScreen("", true));
    }

    /**
     * No ad means the container is both gone and empty.
     */
    private static void assertNoAd(ViewGroup container) {
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }
}

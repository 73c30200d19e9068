/*
 * Reads and writes the app's flags and remote-config values in one private preferences file, with
 * a static getter or setter per key. Every call fetches that file through App.getInstance(), so it
 * needs the running app instance. Each setter writes its single key with apply. Getters return
 * built-in defaults for keys never written.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabevan.screen.App;

/**
 * The app's own stored state: pro status, the rewarded period, and the values that remote config delivers.
 */
public final class AppPrefs {

    /**
     * A file of its own, apart from the default preferences, so these keys do not mix with the
     * user's settings.
     */
    private static final String FILE = "app_prefs";
    /**
     * Returned as is; it is not stored in the file and remote config never changes it.
     */
    private static final String FALLBACK_OFFERING_ID = "fallback";

    private AppPrefs() {
    }

    /**
     * Looked up on every call instead of cached, so the class holds no state of its own.
     */
    private static SharedPreferences prefs() {
        return App.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after a put already sees the new value.
     */
    private static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    private static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    private static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    private static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /* Pro status */

    public static boolean isPro() {
        return prefs().getBoolean("pro", false);
    }

    public static void setPro(boolean pro) {
        put("pro", pro);
    }

    public static void setProProductId(String productId) {
        put("pro_product_id", productId);
    }

    public static boolean isRewardedPeriodActive() {
        // Active only while the wall clock is before the stored end. The default of 0 means a
        // period never granted is inactive. For example, an end set to now plus 3600000 ms reads
        // as active for one hour.
        return System.currentTimeMillis() < prefs().getLong("rewarded_period_end", 0L);
    }

    public static void setRewardedPeriodEnd(long endMillis) {
        put("rewarded_period_end", endMillis);
    }

    /* Launch */

    public static boolean isFirstLaunch() {
        // Reads true until setFirstLaunch(false) has been stored.
        return prefs().getBoolean("first_launch", true);
    }

    public static void setFirstLaunch(boolean firstLaunch) {
        put("first_launch", firstLaunch);
    }

    public static long getLastAdTime() {
        return prefs().getLong("last_ad_time", 0L);
    }

    public static void setLastAdTime(long time) {
        put("last_ad_time", time);
    }

    /* Remote config values */

    /** The store offering that remote config names; it also serves as the placement when no paywall source exists. */
    public static String getProductId() {
        // Reads the "revenue_cat_offering" key, the one that setRevenueCatOffering writes; it
        // returns null until remote config has delivered a value.
        return prefs().getString("revenue_cat_offering", null);
    }

    public static void setRevenueCatOffering(String offering) {
        put("revenue_cat_offering", offering);
    }

    /**
     * The store offering of the paywall's second product, looked up next to the remote-config one; nothing sets it
     * from remote config, so it is the store's fixed fallback offering.
     */
    public static String getFallbackOfferingId() {
        return FALLBACK_OFFERING_ID;
    }

    public static String getAdsEngine() {
        return prefs().getString("ads_engine", "");
    }

    public static void setAdsEngine(String engine) {
        put("ads_engine", engine);
    }

    /** Ads show when remote config switches on the ad screen on start. */
    public static boolean isAdEnabled() {
        // Reads the same key that setShowAdScreenOnStart writes, so both calls share one flag.
        return prefs().getBoolean("show_ad_screen_on_start", false);
    }

    public static void setShowAdScreenOnStart(boolean show) {
        put("show_ad_screen_on_start", show);
    }

    public static boolean isShowMainNativeAd() {
        return prefs().getBoolean("show_main_native_ad", false);
    }

    public static void setShowMainNativeAd(boolean show) {
        put("show_main_native_ad", show);
    }

    public static int getGoProVariant() {
        // Each go-pro variant key has its own default (1 here, 0 for first start and regular, 2
        // for remove ads), so an unset key does not simply read as 0.
        return prefs().getInt("go_pro_variant", 1);
    }

    public static void setGoProVariant(int variant) {
        put("go_pro_variant", variant);
    }

    public static int getGoProVariantOnFirstStart() {
        return prefs().getInt("go_pro_variant_on_first_start", 0);
    }

    public static void setGoProVariantOnFirstStart(int variant) {
        put("go_pro_variant_on_first_start", variant);
    }

    public static int getGoProVariantRegular() {
        return prefs().getInt("go_pro_variant_regular", 0);
    }

    public static void setGoProVariantRegular(int variant) {
        put("go_pro_variant_regular", variant);
    }

    public static int getGoProVariantOnRemoveAds() {
        return prefs().getInt("go_pro_variant_on_remove_ads", 2);
    }

    public static void setGoProVariantOnRemoveAds(int variant) {
        put("go_pro_variant_on_remove_ads", variant);
    }

    public static void setInAppReviewVariant(String variant) {
        put("in_app_review_variant", variant);
    }

    public static void setRatingsReviewsBeginsToShow(String time) {
        put("ratings_reviews_begins_to_show", time);
    }

    public static boolean isShowPostRecordingDialog() {
        return prefs().getBoolean("show_post_recording_dialog", false);
    }

    public static void setShowPostRecordingDialog(boolean show) {
        put("show_post_recording_dialog", show);
    }

    public static boolean isTrackPerformance() {
        return prefs().getBoolean("track_performance", false);
    }

    public static void setTrackPerformance(boolean track) {
        put("track_performance", track);
    }

    public static boolean isShowConsentForm() {
        return prefs().getBoolean("show_consent_form", false);
    }

    public static void setShowConsentForm(boolean show) {
        put("show_consent_form", show);
    }
}

/*
 * Shared configuration: two mutable feature flags, the key names used with SharedPreferences,
 * notification action and extra names, and billing values read by the recorder, the home list and
 * the settings screen.
 */
package com.drabevan.screen;

public class Constants {
	/**
	 * Mutable at run time, unlike the final keys below.
	 */
	public static boolean ADS = false;
	/**
	 * Read by MyRecorder to choose the time limit and by both fragments to pick layouts and
	 * listeners; the purchase listener in SettingsFragment sets it to true.
	 */
	public static boolean PREMIUM = true;
	
	// Preferences Keys
    public static final String NOTIFICATIONS_KEY = "notifications";
    /**
     * Name of the SharedPreferences file that SettingsFragment opens in private mode.
     */
    public static final String PREFS_KEY = "RecRecorder";
    public static final String SHAKE_SCREENSHOT_KEY = "shakescreen";
    public static final String SHAKE_STOP_KEY = "shakestop";
    public static final String LOCK_STOP_KEY = "lockscreen";
    public static final String FOLDER_KEY = "folder";
    /**
     * Stored as a string and parsed as an integer by MyRecorder; zero or a negative value means no
     * time limit.
     */
    public static final String DURATION_KEY = "duration";
    public static final String AUDIO_KEY = "audio";
    public static final String FRAMERATE_KEY = "framerate";
    /**
     * Stored as a string in megabits; MyRecorder multiplies it by 1,000,000.
     */
    public static final String BITRATE_KEY = "bitrate";
    public static final String RESOLUTION_KEY = "resolution";
    public static final String COUNTDOWN_KEY = "startdelay";
    public static final String FRONT_CAMERA_KEY = "frontcamera";
    public static final String PREMIUM_KEY = "premium";
    /**
     * Request code handed to launchPurchaseFlow.
     */
    public static final int BUY_REQUEST = 10001;

    // Wearable Constants
	public static final String WEARABLE_INTENT = "wearable-message";
	
	// Notifications actions
	public static final String NOTIFICATION_ACTION_STOP = "stop";
	public static final String NOTIFICATION_ACTION_PREVIEW = "preview";
	public static final String NOTIFICATION_ACTION_SHARE = "share";
    public static final String NOTIFICATION_ACTION_PREVIEW_SCREENSHOT = "preview_screenshot";
    public static final String NOTIFICATION_EXTRA_PATH = "path";

	/**
	 * Time limit MyRecorder passes to screenrecord when PREMIUM is false.
	 */
	public static final int FREE_MAX_DURATION = 45;
	
	/**
	 * Compared with the SKU of a finished purchase before premium is unlocked.
	 */
	public static final String ITEM_SKU = "pro_version";
	public static final String LICENSE_KEY = "license";
	public static final String API_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	
}

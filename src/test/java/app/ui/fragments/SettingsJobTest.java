/*
 * Robolectric tests that drive MainActivity's settings page the way a user would. openSettings
 * builds the activity from its settings intent, runs the main looper and lays the preference list
 * out, so that every row has a view. tapRow then clicks a row, picker and rows read the
 * AlertDialog the row opened, and pick chooses one of its entries. paywallSource takes the next
 * started activity, which shows whether a pro-only choice went to the paywall instead of being
 * saved. setUp and tearDown set the state that every test starts from: the intro flag, the overlay
 * permission, the camera profiles and the SDK level.
 */
package app.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.screen.R;
import com.drabevan.screen.activities.GoPro2Activity;
import com.drabevan.screen.activities.GoProActivity;
import com.drabevan.screen.activities.MainActivity;
import com.drabevan.screen.fragments.RecordedVideosFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.recording.PanelSettings;
import core.AppPrefs;

/** J9: the settings page of MainActivity, on a 1080 x 1920 screen whose camera has 720p, 1080p and 2160p profiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsJobTest {

    /**
     * The application Robolectric made for this test; prefs is its default store, which the
     * assertions read to see what the page saved.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept by openSettings and olderAndroidVersions, so that a test can press back or query the
     * fragment manager once the page is open.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        PanelSettings.setIntroCompleted(true);
        // Both flags are static state read while an activity is built, so they are set before any
        // test builds MainActivity.
        ShadowSettings.setCanDrawOverlays(true);
        // The recorder asks CamcorderProfile.hasProfile, which looks at the back camera's profiles.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The back camera gets id 0, and the profiles below are added under the same id, so a
        // hasProfile(0, quality) query finds them.
        ShadowCamera.addCameraInfo(0, back);
        // There are three profiles and no more, so a height without a profile of its own is left
        // out of the resolution picker.
        for (int quality : new int[]{CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_2160P}) {
            // All the profile's numbers are zero; the tests only need each profile to exist.
            ShadowCamcorderProfile.addProfile(0, quality,
                    ShadowCamcorderProfile.createProfile(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        }
    }

    @After
    public void tearDown() {
        // Puts SDK_INT back to the level Robolectric runs at, even when olderAndroidVersions fails
        // before its own resets, so the lowered level does not carry into the next test.
        setSdkInt(RuntimeEnvironment.getApiLevel());
    }

    private SettingsFragment openSettings() {
        // setup() takes the activity through create, start and resume; the settings intent makes
        // it open on the settings page.
        main = Robolectric.buildActivity(MainActivity.class, MainActivity.createSettingsIntent(app)).setup().get();
        // Runs the fragment transaction and any posted work, so that the settings fragment sits in
        // fragmentContainer before it is looked up.
        ShadowLooper.idleMainLooper();
        SettingsFragment page = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // A RecyclerView binds only the rows that fit its laid-out height; 6000 px is tall enough
        // for every preference row to get a view holder, which tapRow relies on.
        layOut(page.getListView(), 6000);
        return page;
    }

    private static void layOut(View list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Measures and lays the view out at exactly 1000 px wide by the given height, as a parent
        // would.
        list.layout(0, 0, 1000, height);
    }

    /** Taps the row of the preference, as the user does. */
    private static void tapRow(SettingsFragment page, String key) {
        RecyclerView list = page.getListView();
        // The preference adapter maps a key to its adapter position, so a row is found by key and
        // not by index.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which is why
        // the list was laid out first; performClick runs the row's click listener.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Lets the dialog show, or the activity start, that the click posted.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog picker() {
        // Each tap on a row opens a new dialog, so the latest one is the picker from the last
        // tapRow.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String[] rows(AlertDialog dialog) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        String[] rows = new String[adapter.getCount()];
        // Reads the labels in display order through each adapter item's toString.
        for (int i = 0; i < rows.length; i++) rows[i] = adapter.getItem(i).toString();
        return rows;
    }

    private static void pick(AlertDialog dialog, int position) {
        ListView list = dialog.getListView();
        // performItemClick needs a row view, so the adapter makes a new one for that position; the
        // id argument repeats the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Lets the dialog close and the preference summary update before the test checks them.
        ShadowLooper.idleMainLooper();
    }

    /** The paywall screen started over the settings page, with the source tag it was opened for. */
    private String paywallSource() {
        // Takes the intent off Robolectric's list of started activities, so a later call sees the
        // next start, or null once none is left.
        Intent intent = shadowOf(app).getNextStartedActivity();
        String screen = intent.getComponent().getClassName();
        // Either paywall screen passes; the class name is the failure message.
        assertTrue(screen, screen.equals(GoProActivity.class.getName()) || screen.equals(GoPro2Activity.class.getName()));
        // The source extra names the setting that opened the paywall, such as settings_video.
        return intent.getStringExtra("EXTRA_SOURCE");
    }

    @Test
    public void settingsPageFromMainActivity() {
        SettingsFragment page = openSettings();

        // The resolution defaults to the highest supported height that fits the screen; debug is hidden.
        assertEquals("1080", prefs.getString("video_resolution", null));
        assertEquals("1080p (Full HD)", page.findPreference("video_resolution").getSummary().toString());
        assertFalse(page.findPreference("debug").isVisible());
        // The purchases category shows for a user whose pro flag was never set.
        assertTrue(page.findPreference("purchases_category").isVisible());

        tapRow(page, "share");
        // The share row starts a chooser; the intent it wraps carries text that contains the
        // package name.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));

        // Back returns to the recordings list.
        main.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof RecordedVideosFragment);
    }

    @Test
    public void resolutionPickerGatesHeightsAboveTheAllowedOne() {
        SettingsFragment page = openSettings();

        tapRow(page, "video_resolution");
        // Only heights with a profile (1440 and 2160 share the 2160p one), highest first; above 1080 they are pro.
        assertEquals(Arrays.asList("2160p (4K) (PRO)", "1440p (QHD) (PRO)", "1080p (Full HD)", "720p (HD)"),
                Arrays.asList(rows(picker())));
        // Row 0 is the pro-only 2160p entry, so it opens the paywall with source settings_video
        // and the stored height stays 1080.
        pick(picker(), 0);
        assertEquals("settings_video", paywallSource());
        assertEquals("1080", prefs.getString("video_resolution", null));

        tapRow(page, "video_resolution");
        // Row 3 is 720p, which is free: nothing starts, the value is saved, and the summary
        // follows it.
        pick(picker(), 3);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("720", prefs.getString("video_resolution", null));
        assertEquals("720p (HD)", page.findPreference("video_resolution").getSummary().toString());
    }

    @Test
    public void audioPickerGatesInternalAudio() {
        SettingsFragment page = openSettings();

        tapRow(page, "audio_source");
        assertEquals(Arrays.asList("Microphone", "Internal audio (PRO)"), Arrays.asList(rows(picker())));
        // Internal audio is pro-only, so choosing it opens the paywall and leaves microphone
        // stored.
        pick(picker(), 1);
        assertEquals("settings_audio", paywallSource());
        assertEquals("microphone", prefs.getString("audio_source", null));

        tapRow(page, "audio_source");
        // Choosing the entry already stored starts nothing and closes the dialog.
        pick(picker(), 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(picker().isShowing());
        assertEquals("microphone", prefs.getString("audio_source", null));
    }

    /**
     * The branches for older Android versions, taken by setting Build.VERSION.SDK_INT while the page or the picker
     * is made (this Robolectric runs no SDK below 24, and fetches none but the project's).
     */
    @Test
    public void olderAndroidVersions() {
        // With pro set, the internal row would have no paywall; what stops it below is the SDK
        // level alone.
        AppPrefs.setPro(true);
        main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup().get();
        // SDK 23 is set only while the menu opens the page, so the fragment is built as on that
        // level and the rest of the test runs at the normal level.
        setSdkInt(23);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowLooper.idleMainLooper();
        setSdkInt(RuntimeEnvironment.getApiLevel());
        SettingsFragment page = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        layOut(page.getListView(), 6000);
        // Below N there is no pause.
        Preference pause = page.findPreference("pause");
        assertFalse(pause.isEnabled());
        assertEquals(app.getString(R.string.pref_pause_feature_summary_unavailable), pause.getSummary().toString());

        // Below Q the internal row is dimmed and swallows a tap, even a pro user's.
        setSdkInt(28);
        // SDK 28 is below Q (29) while the dialog is built; it is reset at once so the checks
        // after it run normally.
        tapRow(page, "audio_source");
        setSdkInt(RuntimeEnvironment.getApiLevel());
        AlertDialog dialog = picker();
        assertEquals(Arrays.asList("Microphone", "Internal audio (Android 10 and later)"), Arrays.asList(rows(dialog)));
        ListView list = dialog.getListView();
        // Until the dialog's ListView is laid out it has no child views, and getChildAt would
        // return null.
        layOut(list, 1000);
        assertEquals(0.5f, list.getChildAt(1).getAlpha(), 0f);
        // A touch sequence is used instead of performItemClick, so the row's own touch handling
        // takes part; the dimmed row leaves the dialog open and the microphone row closes it.
        tap(list.getChildAt(1));
        assertTrue(dialog.isShowing());
        tap(list.getChildAt(0));
        assertFalse(dialog.isShowing());
        assertEquals("microphone", prefs.getString("audio_source", null));
    }

    private static void setSdkInt(int sdkInt) {
        // SDK_INT is a static final; ReflectionHelpers writes it anyway, and every later read sees
        // the new level until the next call or tearDown.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
    }

    /** A tap as the touch screen delivers it: down and up on the row, then the list's click after the press. */
    private static void tap(View row) {
        ListView list = (ListView) row.getParent();
        // Touches the centre of the row, in the list's coordinates, as the row's left and top are.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms after it went down, so the list reads a short tap and not a long
        // press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The list performs its click in work it posts after the press, so the main looper is run
        // for a second of its clock.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void timerIconFollowsTheSeconds() {
        // The value is stored before the page opens, so the first check covers the icon chosen
        // when the page is built.
        prefs.edit().putString("key_timer_seconds", "5").commit();
        SettingsFragment page = openSettings();
        assertEquals(R.drawable.ic_timer_5, shadowOf(page.findPreference("key_timer_seconds").getIcon()).getCreatedFromResId());

        tapRow(page, "key_timer_seconds");
        // Picker entry 2 stores "10", and the icon switches to ic_timer_10 as soon as the value
        // changes.
        pick(picker(), 2);
        assertEquals("10", prefs.getString("key_timer_seconds", null));
        assertEquals(R.drawable.ic_timer_10, shadowOf(page.findPreference("key_timer_seconds").getIcon()).getCreatedFromResId());
    }

    @Test
    public void nonProValuesAreForced() {
        // Pro-only values stored for a user without pro.
        prefs.edit().putBoolean("moveable_control_panel", true).putBoolean("hide_control_panel", true)
                .putString("audio_source", "internal").putString("video_resolution", "2160").commit();
        openSettings();

        // The defaults given to the getters are the pro values (true, or null), so a missing key
        // fails the check; each assertion passes only if opening the page wrote the free value
        // back.
        assertFalse(prefs.getBoolean("moveable_control_panel", true));
        assertFalse(prefs.getBoolean("hide_control_panel", true));
        assertEquals("microphone", prefs.getString("audio_source", null));
        // The forced height is 1080, the highest one allowed on this screen, as in the first test.
        assertEquals("1080", prefs.getString("video_resolution", null));
    }
}

/*
 * Walks through first-run setup under Robolectric: MainActivity sends a new user to IntroActivity,
 * whose three-page pager ends in a request for the permissions in REQUIRED. Back on MainActivity,
 * the overlay permission is asked for through OverlayPermissionActivity before MainService starts.
 * The system permission dialog is simulated: asked takes the REQUEST_PERMISSIONS intent the intro
 * started, and answer grants or denies its names, sets the rationale flag and delivers the result
 * the system would return. The intro flag in PanelSettings and the overlay setting are global, so
 * tearDown resets both to false.
 */
package com.drabevan.screen.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.drabevan.screen.R;
import com.drabevan.screen.fragments.RecordedVideosFragment;
import com.drabevan.screen.services.MainService;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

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
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.recording.PanelSettings;

/** J2: the intro pager and its permission request after a first start, and the overlay-permission screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobTest {

    /**
     * The order matters, because the request's name array is compared element by element: audio
     * first, then notifications.
     */
    private static final String[] REQUIRED = {Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS};
    /**
     * Extra key under which the permission request carries its names and under which the result
     * hands them back.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        PanelSettings.setIntroCompleted(false);
        ShadowSettings.setCanDrawOverlays(false);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the page change and re-enables ButterKnife's debounced clicks.
        ShadowLooper.idleMainLooper();
    }

    private static String started(Intent intent) {
        // Gives null when nothing was started, so asserting null on it means no start.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The requester opened the system's permission dialog (and nothing else); returns its request. */
    private static Intent asked(IntroActivity intro) {
        // The request must be the next start and the only one; any further queued start fails the
        // null check.
        Intent request = shadowOf(intro).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        assertNull(shadowOf(intro).getNextStartedActivity());
        return request;
    }

    /** The system dialog's answer, as an activity result; rationale is what the system says afterwards. */
    private void answer(IntroActivity intro, Intent request, boolean grant, boolean rationale) {
        String[] names = request.getStringArrayExtra(NAMES);
        // Every requested name gets the same result, so this can model only all granted or all
        // denied.
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        for (String permission : names) {
            // A grant is also applied to the shadow application, so the activity's own later
            // checks see the permissions as held.
            if (grant) shadowOf(app).grantPermissions(permission);
            // This is what shouldShowRequestPermissionRationale returns afterwards; after a denial
            // it decides whether the intro stays quiet or shows the settings dialog, as the
            // last-page test shows.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        }
        Intent data = new Intent().putExtra(NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Delivered as the result of the request intent itself, the way the system's dialog
        // activity would answer.
        shadowOf(intro).receiveResult(request, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void firstStartRunsTheIntroThenMainGetsTheOverlayAndStartsTheMenu() {
        // No intro flag is set, so this is a first start: the list fragment is put in place and
        // the intro is started on top of it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                instanceof RecordedVideosFragment);
        Intent start = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), started(start));
        // Built from the started intent so the intro runs with whatever MainActivity put in it.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, start).setup().get();
        ViewPager pager = intro.findViewById(R.id.nuePager);

        // Each page has its own button: next on the first page, got-it on the second and the
        // permission button on the third.
        tap(intro, R.id.nextButton);
        assertEquals(1, pager.getCurrentItem());
        tap(intro, R.id.gotItButton);
        assertEquals(2, pager.getCurrentItem());
        tap(intro, R.id.grantPermissionsButton);
        Intent request = asked(intro);
        assertArrayEquals(REQUIRED, request.getStringArrayExtra(NAMES));

        // A full grant with no rationale completes the intro, finishes it and starts MainActivity.
        answer(intro, request, true, false);
        assertTrue(PanelSettings.isIntroCompleted());
        assertTrue(intro.isFinishing());
        Intent back = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started(back));

        // The main screen (singleTask) gets the intent; without the overlay permission it asks for it first.
        main.newIntent(back);
        ShadowActivity.IntentForResult ask = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(OverlayPermissionActivity.class.getName(), started(ask.intent));
        // No service yet: MainService waits until the overlay permission is there.
        assertNull(shadowOf(app).getNextStartedService());

        ActivityController<OverlayPermissionActivity> overlay =
                Robolectric.buildActivity(OverlayPermissionActivity.class, ask.intent).setup();
        // The permission is granted while the overlay screen is up; its pause and resume stand for
        // the return from the system page, where it checks again and finishes with RESULT_OK.
        ShadowSettings.setCanDrawOverlays(true);
        overlay.pause().resume();
        assertTrue(overlay.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(overlay.get()).getResultCode());
        // Robolectric does not pass the result back by itself, so the test hands it to
        // MainActivity, which then starts the service.
        shadowOf(main.get()).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertEquals(MainService.class.getName(), started(shadowOf(app).getNextStartedService()));

        // Clearing the queue leaves only the starts made by the new activity to check.
        shadowOf(app).clearNextStartedActivities();
        // A later start goes straight to the menu: the intro is not shown again.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(again.get()).getNextStartedActivity());
        assertEquals(MainService.class.getName(), started(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void pagesStyleTheMenuMockTapsAdvanceAndTheDotsFollow() {
        // Started on its own, without MainActivity, to look only at the pager and its mock menu.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = intro.findViewById(R.id.nuePager);
        View menu = intro.findViewById(R.id.nueToolMenu);
        View mainButton = intro.findViewById(R.id.nueMainButton);
        Resources res = intro.getResources();
        int[] items = {R.id.nuePauseButton, R.id.nuePauseButtonHelpText, R.id.nueRecordButton,
                R.id.nueRecordButtonHelpText, R.id.nueShowCameraButton, R.id.nueShowCameraButtonHelpText,
                R.id.nueSettingsButton, R.id.nueSettingsButtonHelpText};

        // Tapping the mock overlay turns to page 1, where the menu is expanded: a full-size main
        // button, the menu slid to its visible offset, fully opaque, and every item with its help
        // text visible.
        tap(intro, R.id.nueOverlay);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(res.getDimensionPixelSize(R.dimen.overlay_menu_expanded_item_size), mainButton.getLayoutParams().width);
        assertEquals(res.getDimensionPixelSize(R.dimen.overlay_items_padding_left_visible), menu.getTranslationX(), 0f);
        assertEquals(1f, menu.getAlpha(), 0f);
        for (int id : items) assertEquals(View.VISIBLE, intro.findViewById(id).getVisibility());

        // Tapping the expanded menu moves to page 2, where the mock menu is hidden but keeps its
        // space, being INVISIBLE rather than GONE.
        tap(intro, R.id.nueToolMenu);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, menu.getVisibility());

        // One dot per page; the indicator moves to the page shown (set without the scroll animation, which
        // needs drawing); a tap on a dot shows its page.
        WormDotsIndicator dots = intro.findViewById(R.id.nuePagerIndicator);
        // The indicator's first child is the row of dots and its second the moving worm; three
        // dots match three pages.
        ViewGroup row = (ViewGroup) dots.getChildAt(0);
        View indicator = dots.getChildAt(1);
        assertEquals(3, row.getChildCount());
        pager.setCurrentItem(1, false);
        // A second of looper time lets the indicator settle, after which it sits at the second
        // dot's x plus the row's own offset.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(row.getX() + row.getChildAt(1).getX(), indicator.getX(), 0f);
        // Clicking the first dot must page back to 0.
        row.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // Back on the first page: the collapsed, semi-hidden menu again.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(res.getDimensionPixelSize(R.dimen.overlay_menu_item_size), mainButton.getLayoutParams().width);
        assertEquals(res.getDimensionPixelSize(R.dimen.overlay_items_padding_left_semi_hidden), menu.getTranslationX(), 0f);
        // Page 0 reverses page 1: the small item size, the semi-hidden offset, 0.7 alpha and every
        // item invisible.
        assertEquals(0.7f, menu.getAlpha(), 0f);
        for (int id : items) assertEquals(View.INVISIBLE, intro.findViewById(id).getVisibility());
    }

    @Test
    public void lastPageAsksForThePermissionsAndOnlyAGrantOpensMain() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.nuePager);
        // Jumps straight to the permission page.
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();

        // Denied (the system would explain next time): the intro stays as it is.
        tap(intro, R.id.grantPermissionsButton);
        // Denied with rationale true: the system would explain next time, so the app shows no
        // dialog of its own now.
        answer(intro, asked(intro), false, true);
        assertFalse(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(PanelSettings.isIntroCompleted());

        // Asked again: the rationale first, whose button asks the system.
        tap(intro, R.id.grantPermissionsButton);
        // Rationale is now true, so the app shows its own explanation with only an OK button and
        // sends the system request only once that is pressed.
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertDialog(rationale, "OK", null);
        assertNull(shadowOf(intro).getNextStartedActivity());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Denied for good: the dialog that points to the app's settings, "Later" leaves the intro open.
        answer(intro, asked(intro), false, false);
        // Rationale false right after a shown rationale is what makes this denial final.
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertDialog(settings, "OK", "Later");
        settings.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(intro.isFinishing());
        assertFalse(PanelSettings.isIntroCompleted());

        // Granted in the settings meanwhile: the button opens the main screen directly.
        shadowOf(app).grantPermissions(REQUIRED);
        // With both permissions already held, the button skips the system request, marks the intro
        // done and opens MainActivity.
        tap(intro, R.id.grantPermissionsButton);
        assertEquals(MainActivity.class.getName(), started(shadowOf(intro).getNextStartedActivity()));
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertTrue(intro.isFinishing());
        assertTrue(PanelSettings.isIntroCompleted());
    }

    /** Title, message and buttons as IntroActivity configures the requester's dialogs. */
    private static void assertDialog(AlertDialog dialog, String positive, String negative) {
        // text gives null for a hidden view, so passing null for negative asserts that no negative
        // button is shown.
        assertTrue(dialog.isShowing());
        assertEquals("Permissions needed", text(dialog.findViewById(androidx.appcompat.R.id.alertTitle)));
        assertEquals("Screen Recorder needs these permissions to record. Please allow them.",
                text(dialog.findViewById(android.R.id.message)));
        assertEquals(positive, text(dialog.getButton(DialogInterface.BUTTON_POSITIVE)));
        assertEquals(negative, text(dialog.getButton(DialogInterface.BUTTON_NEGATIVE)));
    }

    private static String text(View view) {
        // Visibility is checked first because AlertDialog keeps a button without text in its
        // layout but hides it.
        return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : null;
    }

    @Test
    public void overlayScreenOpensTheSystemPageAndCloseLeavesTheMenuOff() {
        // Only the intro flag is set here, so MainActivity's first start asks for the overlay
        // permission.
        PanelSettings.setIntroCompleted(true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult ask = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(OverlayPermissionActivity.class.getName(), started(ask.intent));
        ActivityController<OverlayPermissionActivity> controller =
                Robolectric.buildActivity(OverlayPermissionActivity.class, ask.intent).setup();
        OverlayPermissionActivity overlay = controller.get();

        tap(overlay, R.id.grantPermissionButton);
        Intent system = shadowOf(overlay).getNextStartedActivity();
        // The system page is opened for this app alone, through a package: URI.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        assertEquals("package:com.drabevan.screen", system.getDataString());
        // Back from the system page without the permission: the screen stays.
        controller.pause().resume();
        assertFalse(overlay.isFinishing());

        // Closing gives up: the result is RESULT_CANCELED, and once MainActivity receives it no
        // service is started.
        tap(overlay, R.id.closeButton);
        assertTrue(overlay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(overlay).getResultCode());
        shadowOf(main.get()).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
    }
}

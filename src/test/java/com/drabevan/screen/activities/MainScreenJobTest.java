/*
 * Drives the main screen, the video player and the post-recording dialog end to end under
 * Robolectric, against recordings that each test inserts into the shadow media store or writes to
 * the recorder's output folder. setUp marks the intro done, allows overlays and empties
 * FileProvider's static root cache. tearDown puts the shared static MainService.state back to
 * Initial so no test starts from another's recorded state. Helpers create media-store rows
 * (putRecording), read names back (displayName), pump the main looper until a condition holds
 * (idleUntil) and act on dialogs (click, confirm, rename). Each test starts activities through
 * them and checks started intents, list contents and media-store rows.
 */
package com.drabevan.screen.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.screen.R;
import com.drabevan.screen.fragments.EditVideoDialog;
import com.drabevan.screen.fragments.RecordedVideosFragment;
import com.drabevan.screen.fragments.RecordingSavedDialog;
import com.drabevan.screen.services.MainService;
import com.drabevan.screen.testing.TestMedia;
import com.drabevan.screen.views.OverlayMenuView;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.notification.NotificationHelper;
import app.recording.PanelSettings;
import core.AppPrefs;
import recorder.ScreenRecorder;

/** J3 (main screen), J7 (player) and J11 (post-recording dialog), on recordings the tests put in place. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {

    /**
     * Every helper below goes through this application and its resolver, so rows inserted here are
     * the ones the activities' own queries find.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    @Before
    public void setUp() throws Exception {
        // With the intro flag set and overlays allowed, MainActivity shows its list and starts its
        // service instead of opening the intro or the overlay-permission screen, as
        // OnboardingJobTest shows for the opposite settings.
        PanelSettings.setIntroCompleted(true);
        ShadowSettings.setCanDrawOverlays(true);
        // FileProvider caches the roots of the first test's app folders in a static.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private, hence the reflection; clearing the map makes the next FileProvider
        // lookup build its roots from this test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        // The state is static and so shared across tests; a value such as VideoRecorded left
        // behind would reach the next test's main screen.
        MainService.state.setValue(MainService.RecordingState.Initial);
    }

    /** A recording as the recorder leaves it from Q on: a media-store row of Movies/ScreenRecorder with a real mp4. */
    private Uri putRecording(String name, long dateAdded) throws Exception {
        // A one-second 320x240 clip is written to the cache folder first, because the media-store
        // row is created empty and only gets content when these bytes are copied into its output
        // stream.
        File video = TestMedia.makeVideo(new File(app.getCacheDir(), name), 1, 320, 240);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        // This relative path puts the row in the folder the main screen lists; the first test
        // checks that a sibling folder with a longer name is left out.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/ScreenRecorder/");
        Uri uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(video.toPath(), out);
        }
        // DATE_ADDED goes in by a separate update after the content is written, with the values
        // cleared so that the update sets only that column; the tests use it to decide
        // newest-first order.
        values.clear();
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        resolver.update(uri, values, null, null);
        return uri;
    }

    private String displayName(Uri uri) {
        // Returns null for a null or empty cursor, which is how the tests tell that a row was
        // deleted.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Polls at most 500 times with a 20 ms sleep, about ten seconds, so that background work can
     * finish and post back, and stops early once done holds. A last idle runs either way; timing
     * out is silent, so callers assert the condition themselves afterwards.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void click(View view) {
        // Idling after the click runs whatever the click posted to the main looper, such as
        // dialogs or fragment transactions, before the test checks for them.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void confirm() {
        // Acts on the most recently shown dialog, so it must be called right after the dialog to
        // be confirmed has appeared.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /** The rename dialog shows the name without its extension; the entered base name gets it back. */
    private static void rename(String shownBase, String newBase) {
        // The edit field is taken as the first child of the AlertDialog's custom-view container,
        // so the dialog must keep it in that place.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
        EditText field = (EditText) custom.getChildAt(0);
        assertEquals(shownBase, field.getText().toString());
        field.setText(newBase);
        confirm();
    }

    private static Intent chosen(Activity activity) {
        // Share and open-with both go through a chooser; this checks the wrapper and returns the
        // intent inside it. Each call consumes one started intent, so successive calls see
        // successive starts.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private MainActivity startMain() throws Exception {
        // setup runs create, start and resume; the loading indicator turning GONE marks that the
        // list's first load has finished.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup().get();
        idleUntil(() -> main.findViewById(R.id.loadingIndicator).getVisibility() == View.GONE);
        return main;
    }

    private int id(String name) {
        // Finds an id by its resource name so that loops can go from an editor's name, such as
        // trim, to its view; getIdentifier gives 0 for an unknown name.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    private static View itemAt(Activity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // this only works on rows bound after the looper has been idled.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String nameAt(Activity activity, int position) {
        return ((TextView) itemAt(activity, position).findViewById(R.id.videoName)).getText().toString();
    }

    private ActivityController<VideoPlayerActivity> startPlayer(Intent intent) throws Exception {
        ActivityController<VideoPlayerActivity> player =
                Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        // Waits until no live thread is named VideoLoader, which the tests take as the player
        // having finished loading its video.
        idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("VideoLoader")));
        return player;
    }

    @Test
    public void mainScreenListsTheRecordingsNewestFirstOpensThePlayerAndStartsTheService() throws Exception {
        // Dates 1000 and 2000 make newer the first row and older the second.
        Uri older = putRecording("older.mp4", 1000);
        Uri newer = putRecording("newer.mp4", 2000);
        // A video of another folder is not a recording.
        ContentValues archived = new ContentValues();
        archived.put(MediaStore.MediaColumns.RELATIVE_PATH, "Movies/ScreenRecorderArchive/");
        // This row has neither content nor a display name; the expected count of two shows it is
        // filtered out.
        resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), archived);
        MainActivity main = startMain();
        assertEquals(2, list(main).getAdapter().getItemCount());
        assertEquals("newer.mp4", nameAt(main, 0));
        assertEquals("older.mp4", nameAt(main, 1));

        // The service it starts shows the overlay menu and the idle notification.
        ServiceController<MainService> service =
                Robolectric.buildService(MainService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The overlay is found among the views added to the shadow window manager, and the
        // notification by the id NotificationHelper gives.
        assertTrue(windows.getViews().stream().anyMatch(view -> view instanceof OverlayMenuView));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(NotificationHelper.getNotificationId()));
        // The idle notification goes with the service.
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(NotificationHelper.getNotificationId()));

        // An item opens the player; its result that the item changed reloads the list.
        click(itemAt(main, 0));
        // The item is opened for a result, and the extra carries the media-store URI as a string.
        Intent player = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(newer.toString(), player.getStringExtra("extra_file_path"));
        // Deleting the older row before the result arrives makes a reload observable: the count
        // can only drop to one if the list queries the store again.
        resolver.delete(older, null, null);
        shadowOf(main).receiveResult(player, Activity.RESULT_OK, new Intent().putExtra("extra_item_is_need_to_be_updated", true));
        idleUntil(() -> list(main).getAdapter().getItemCount() == 1);
        assertEquals(1, list(main).getAdapter().getItemCount());

        // The open page goes from the settings page to the list.
        main.onNewIntent(MainActivity.createSettingsIntent(app));
        // The settings intent first swaps the container away from the list, so the check below
        // proves that the open intent brings the list back.
        main.onNewIntent(MainActivity.createOpenIntent(app));
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof RecordedVideosFragment);
    }

    @Test
    @Config(qualifiers = "w360dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playerPlaysSharesOpensWithGatesTheEditorsRenamesAndDeletesAMediaStoreRecording() throws Exception {
        Uri uri = putRecording("clip.mp4", 1000);
        // startPlayer returns only after the loader thread has ended, so the views and the player
        // checked below are ready.
        ActivityController<VideoPlayerActivity> controller =
                startPlayer(VideoPlayerActivity.createIntent(app, uri.toString()));
        VideoPlayerActivity player = controller.get();
        // Each label of the bottom bar fits on one line.
        for (int label : new int[]{R.id.tvShare, R.id.tvEdit, R.id.tvRename, R.id.tvOpenWith, R.id.tvDelete}) {
            // The w360dp width and native graphics mode give real text measuring, so a label that
            // wraps would report more than one line.
            assertEquals(1, ((TextView) player.findViewById(label)).getLineCount());
        }
        // As a non-root activity the player is not expected to open the main screen when it
        // finishes, unlike the notification test where it is the root.
        shadowOf(player).setIsTaskRoot(false);
        Player exo = ((StyledPlayerView) player.findViewById(R.id.playerView)).getPlayer();
        // The player's state moves on the main looper, so it is polled; the duration check allows
        // 100 ms either side of the one-second clip.
        idleUntil(() -> exo.getPlaybackState() == Player.STATE_READY);
        assertEquals(Player.STATE_READY, exo.getPlaybackState());
        assertEquals(1000, exo.getDuration(), 100);
        // Back from another app, the player stopped in onStop is ready again.
        controller.pause().stop().start().resume();
        // Up to 250 passes, each moving looper time and real time by 20 ms, give the re-prepared
        // player about ten seconds to become ready again.
        for (int i = 0; i < 250 && exo.getPlaybackState() != Player.STATE_READY; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); // the player's clock moves on
            Thread.sleep(20);
        }
        assertEquals(Player.STATE_READY, exo.getPlaybackState());

        click(player.findViewById(R.id.tvShare));
        assertEquals(uri, chosen(player).getParcelableExtra(Intent.EXTRA_STREAM));
        click(player.findViewById(R.id.tvOpenWith));
        Intent view = chosen(player);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());

        // Each editor of the edit menu opens for pro, else the paywall with its source.
        for (boolean pro : new boolean[]{false, true}) {
            // The non-pro pass runs first, so the paywall is checked before pro is switched on for
            // the second pass.
            AppPrefs.setPro(pro);
            for (String editor : new String[]{"Crop", "Trim", "Compress"}) {
                click(player.findViewById(R.id.tvEdit));
                // The edit menu is a dialog fragment found by its tag; ivProLabel1 is shown only
                // when pro is off.
                EditVideoDialog edit = (EditVideoDialog) player.getSupportFragmentManager().findFragmentByTag("tag_edit_video_dialog");
                assertEquals(pro ? View.GONE : View.VISIBLE, edit.getDialog().findViewById(R.id.ivProLabel1).getVisibility());
                // The editor's view id is its lower-cased name, so Crop clicks the view with id
                // crop.
                click(edit.getDialog().findViewById(id(editor.toLowerCase())));
                Intent next = shadowOf(player).getNextStartedActivity();
                // With pro the expected class is this package's name plus, for example,
                // CropVideoActivity; without it the started paywall carries crop_video as
                // EXTRA_SOURCE.
                assertEquals(pro ? getClass().getPackage().getName() + "." + editor + "VideoActivity" : editor.toLowerCase() + "_video",
                        pro ? next.getComponent().getClassName() : next.getStringExtra("EXTRA_SOURCE"));
                if (!pro) edit.dismiss();
            }
        }

        click(player.findViewById(R.id.tvRename));
        // The dialog shows clip without its extension; holiday gets .mp4 back, so the row's
        // display name becomes holiday.mp4.
        rename("clip", "holiday");
        assertEquals("holiday.mp4", displayName(uri));

        click(player.findViewById(R.id.tvDelete));
        // Delete asks first; only after confirming is the row gone, so displayName then finds
        // nothing.
        confirm();
        assertNull(displayName(uri));
        // The result tells the opener to reload, as the main screen does in the first test.
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("extra_item_is_need_to_be_updated", false));
    }

    @Test
    public void notificationShareThenRenameAndDeleteOfALocalRecordingWhoseFileIsGone() throws Exception {
        // This recording is a plain file in the recorder's output folder and has no media-store
        // row, so paths rather than content URIs reach the player.
        File file = TestMedia.makeVideo(new File(ScreenRecorder.getOutputDirectory(app), "take.mp4"), 1, 320, 240);
        // The share action makes the player start sharing by itself as soon as it opens.
        VideoPlayerActivity player = startPlayer(VideoPlayerActivity.createNotificationIntent(app,
                "com.drabevan.screen.services.RecorderService.Action_Share",
                file.getAbsolutePath())).get();
        // 600 ms of looper time lets any delayed start run; the chooser then wraps an ACTION_SEND
        // intent.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(Intent.ACTION_SEND, chosen(player).getAction());

        // The name of another recording: neither file changes and the item keeps its name.
        File other = new File(file.getParentFile(), "other.mp4");
        // Three known bytes let the test see afterwards whether other.mp4 was overwritten.
        Files.write(other.toPath(), new byte[]{1, 2, 3});
        click(player.findViewById(R.id.tvRename));
        rename("take", "other");
        // Together these show that a rename onto an existing name is refused: take.mp4 still
        // exists and other.mp4 keeps its bytes.
        assertTrue(file.isFile());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(other.toPath()));

        click(player.findViewById(R.id.tvRename));
        // The dialog still shows take, so the refused rename also left the item's name alone.
        rename("take", "final");
        File renamed = new File(file.getParentFile(), "final.mp4");
        assertTrue(renamed.isFile() && !file.exists());
        click(player.findViewById(R.id.tvOpenWith));
        // Open-with for a file passes a Uri parsed from its absolute path, which is now the
        // renamed file's path.
        assertEquals(Uri.parse(renamed.getAbsolutePath()), chosen(player).getData());

        // The file is removed first, so delete has to cope with a recording that is already gone
        // and still finish the player.
        assertTrue(renamed.delete());
        click(player.findViewById(R.id.tvDelete));
        confirm();
        assertTrue(player.isFinishing());
        // Opened from a notification it is its task's root: it closes to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedRecordingJoinsTheEmptyListAndItsDialogGatesSharesRenamesAndPreviews() throws Exception {
        // With this preference on, a finished recording brings up RecordingSavedDialog on the main
        // screen.
        AppPrefs.setShowPostRecordingDialog(true);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app)).setup();
        MainActivity main = controller.get();
        idleUntil(() -> main.findViewById(R.id.loadingIndicator).getVisibility() == View.GONE);
        // An empty store shows the empty view and hides the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, list(main).getVisibility());

        // The recording ends while another app is in front, and the state is back to Initial right after.
        controller.pause().stop();
        Uri uri = putRecording("recording.mp4", 1000);
        // new_video_path names the recording that was just saved; commit writes it at once, before
        // the state changes that lead to it being read.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("new_video_path", uri.toString()).commit();
        // Since the state is back to Initial before the screen resumes, the dialog below appears
        // only if the screen kept the VideoRecorded event while it was stopped.
        MainService.state.setValue(MainService.RecordingState.VideoRecorded);
        MainService.state.setValue(MainService.RecordingState.Initial);
        controller.start().resume();
        // Resuming brings both the new row into the list and the saved dialog on screen.
        idleUntil(() -> list(main).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, main.findViewById(R.id.empty).getVisibility());
        RecordingSavedDialog dialog = (RecordingSavedDialog) main.getSupportFragmentManager().findFragmentByTag("tag_recording_saved_dialog");
        View view = dialog.requireView();
        TextView name = view.findViewById(R.id.name);
        assertEquals("recording.mp4", name.getText().toString());

        // Before pro is turned on below, each editor button starts an activity whose EXTRA_SOURCE
        // names it, for example trim_video.
        for (String editor : new String[]{"compress", "trim", "crop"}) {
            click(view.findViewById(id(editor)));
            assertEquals(editor + "_video", shadowOf(main).getNextStartedActivity().getStringExtra("EXTRA_SOURCE"));
        }
        click(view.findViewById(R.id.item_menu_share_app));
        assertEquals(uri, chosen(main).getParcelableExtra(Intent.EXTRA_STREAM));

        // Tapping the name opens the same rename dialog as the player; the new name reaches the
        // row, the dialog's text and, once the list reloads, its first item.
        click(name);
        rename("recording", "meeting");
        assertEquals("meeting.mp4", displayName(uri));
        assertEquals("meeting.mp4", name.getText().toString());
        idleUntil(() -> "meeting.mp4".equals(nameAt(main, 0)));
        assertEquals("meeting.mp4", nameAt(main, 0));

        // Preview opens the player with the row's URI as a string and closes the dialog.
        click(view.findViewById(R.id.preview));
        assertEquals(uri.toString(), shadowOf(main).getNextStartedActivity().getStringExtra("extra_file_path"));
        assertFalse(dialog.isAdded());

        // For pro an editor opens; what it saves is in the list when the main screen is in front again.
        AppPrefs.setPro(true);
        // Setting VideoRecorded while the screen is in front shows the dialog again for the same
        // new_video_path.
        MainService.state.setValue(MainService.RecordingState.VideoRecorded);
        idleUntil(() -> main.findViewById(R.id.loadingIndicator).getVisibility() == View.GONE);
        RecordingSavedDialog again = (RecordingSavedDialog) main.getSupportFragmentManager().findFragmentByTag("tag_recording_saved_dialog");
        click(again.requireView().findViewById(R.id.crop));
        assertEquals(CropVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The cropped copy is inserted while the screen is stopped, dated 2000 against the
        // original's 1000, so after the restart it must come first.
        controller.pause().stop();
        putRecording("recording-cropped.mp4", 2000);
        controller.restart().resume();
        idleUntil(() -> list(main).getAdapter().getItemCount() == 2);
        assertEquals("recording-cropped.mp4", nameAt(main, 0));
    }
}

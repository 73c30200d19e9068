/*
 * Runs the screen-recording service under Robolectric and checks its state sequence, overlays,
 * notifications and saved files. The projection grant comes from the shadow below, and for one
 * test so do the audio policy, codec and muxer. The service's static state LiveData is observed
 * into a list for each test and reset after it. A test starts the service through a service
 * controller, then sends intents to onStartCommand, broadcasts, and clicks on overlay views or on
 * the notification's inflated panel. Throughout, it drives the main looper by hand and waits with
 * waitFor for work on other threads.
 */
package com.drabevan.screen.services;

import static com.drabevan.screen.services.MainService.RecordingState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.*;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.*;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import com.drabevan.screen.R;
import com.drabevan.screen.activities.GetRecordPermissionActivity;
import com.drabevan.screen.activities.OverlayPermissionActivity;
import com.drabevan.screen.activities.VideoPlayerActivity;
import com.drabevan.screen.testing.TestMedia;
import com.drabevan.screen.views.OverlayCameraView;
import com.drabevan.screen.views.OverlayCountdownView;
import com.drabevan.screen.views.OverlayMenuView;
import com.drabevan.screen.views.OverlayMenuView.CameraMode;

import core.AppPrefs;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * J4 recording, J5 camera overlay and J6 hidden control panel, from the consent and the service's intents and
 * broadcasts. The shadows are the host's parts: the projection service grants a projection; for internal audio the
 * audio policy service takes the playback capture, the surface-fed codec ends its stream when asked and the muxer's
 * sample times are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingJobTest.Projection.class, qualifiers = "w360dp-h640dp-xhdpi")
public class RecordingJobTest {
    /**
     * Prefix of every service action; names such as START_RECORDING are appended.
     */
    private static final String ACTION = "com.drabevan.screen.action.";
    /**
     * Muxer sample times in microseconds, added by TimedMuxer from encoder threads while the test
     * thread reads them, hence static and synchronized; cleared after each test.
     */
    static final List<Long> written = Collections.synchronizedList(new ArrayList<>());
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Every state the observer sees, in order, starting with Initial.
     */
    private final List<MainService.RecordingState> states = new ArrayList<>();
    private final Observer<MainService.RecordingState> observer = states::add;
    /**
     * The service under test, set by start.
     */
    private MainService service;

    /**
     * Replaces getMediaProjection so a granted projection comes back for any result code and data.
     * Its binder is a dynamic proxy that answers true for boolean methods, 0 for int, a new Binder
     * for IBinder and null otherwise.
     */
    @Implements(MediaProjectionManager.class)
    public static class Projection {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            return new MediaProjection(RuntimeEnvironment.getApplication(), (IMediaProjection) Proxy.newProxyInstance(
                    IMediaProjection.class.getClassLoader(), new Class[]{IMediaProjection.class}, (proxy, method, args) ->
                            method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0
                                    : method.getReturnType() == IBinder.class ? new Binder() : null));
        }
    }

    /**
     * Registering any audio policy succeeds and gives it a registration, so playback capture can
     * be built on it.
     */
    @Implements(AudioManager.class)
    public static class CapturePolicy extends ShadowAudioManager {
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            policy.setRegistration("capture");
            return AudioManager.SUCCESS;
        }
    }

    @Implements(MediaCodec.class)
    public static class SurfaceCodec extends ShadowMediaCodec {
        /**
         * The codec this shadow belongs to, injected by Robolectric.
         */
        @RealObject MediaCodec codec;

        /**
         * A surface-fed encoder ends its stream by this call. An empty input buffer flagged
         * end-of-stream is queued, and -1 blocks until one is free, so the output side reaches
         * end-of-stream.
         */
        @Implementation
        protected void native_signalEndOfInputStream() {
            codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Implements(MediaMuxer.class)
    public static class TimedMuxer extends ShadowMediaMuxer {
        /**
         * Records each sample's time in microseconds, then hands the sample to the base shadow to
         * be written.
         */
        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer data, int offset, int size, long timeUs, int flags) {
            written.add(timeUs);
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, data, offset, size, timeUs, flags);
        }
    }

    /**
     * Allows overlays so the service can add its windows; the observer records every state from
     * here on.
     */
    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        MainService.state.observeForever(observer);
    }

    @After
    public void tearDown() {
        // The state is static: the observer is removed and the value put back to Initial, or the
        // next test would see these states; the audio source and sample times are cleared too.
        MainService.state.removeObserver(observer);
        MainService.state.setValue(Initial);
        ShadowAudioRecord.clearSource();
        written.clear();
    }

    /**
     * create runs onCreate; onStartCommand runs with start id 1 only when there is an intent, so
     * start(null) gives a created service with no command.
     */
    private void start(Intent intent) {
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class, intent).create();
        service = controller.get();
        if (intent != null) controller.startCommand(0, 1);
    }

    /**
     * The start command with RESULT_OK and empty data, which the Projection shadow accepts.
     */
    private Intent startIntent() {
        return new Intent(app, MainService.class).setAction(ACTION + "START_RECORDING")
                .putExtra("resultCode", Activity.RESULT_OK).putExtra("data", new Intent());
    }

    /**
     * Reads the private recorder and its output file by reflection; set once a recording has
     * started.
     */
    private File output() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "recorder"), "outputFile");
    }

    /**
     * Delivers the action straight to onStartCommand, then runs the messages it posted.
     */
    private void command(String action) {
        service.onStartCommand(new Intent(app, MainService.class).setAction(ACTION + action), 0, 2);
        ShadowLooper.idleMainLooper();
    }

    private void selfie() {
        // Limited to this package and followed by idle so the receiver runs before the caller
        // checks.
        app.sendBroadcast(new Intent("com.drabevan.screen.services.RecorderService.Selfie").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    private <T extends View> T overlay(Class<T> type) {
        // Searches the windows the shadow window manager holds, returning the first view of the
        // type or null if none is added.
        for (View view : Shadow.<ShadowWindowManagerImpl>extract(app.getSystemService(Context.WINDOW_SERVICE)).getViews())
            if (type.isInstance(view)) return type.cast(view);
        return null;
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private String nextActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private View panel(int layout) {
        // Checks that the notification uses the layout expected for the state, then inflates its
        // remote views into a view tree so its buttons can be clicked.
        assertEquals(layout, notification(78000).contentView.getLayoutId());
        return notification(78000).contentView.apply(app, new FrameLayout(app));
    }

    /** Clicks a panel button; what it sends to the service is delivered there. */
    private void click(int layout, int button) {
        // Clicking fires the button's pending intent; Robolectric records a service start instead
        // of delivering it, so when there is one it is passed to onStartCommand by hand.
        panel(layout).findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        Intent sent = shadowOf(app).getNextStartedService();
        if (sent != null) service.onStartCommand(sent, 0, 3);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down and up share one time; metaState is 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view) {
        // Down and up at one point with no delay read as a click, which the idle after them runs.
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
        ShadowLooper.idleMainLooper();
    }

    /** A long press starts the drag; the drop is at (x, y) of the full-screen drag window. */
    private static void drop(View view, View target, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        // One second passes the long-press timeout, so the press turns into a drag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        if (target != null) {
            // With a target the drop point is its center: left 100 and width 40 give x 120.
            x = target.getLeft() + target.getWidth() / 2f;
            y = target.getTop() + target.getHeight() / 2f;
        }
        touch(view, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 800 times with 25 ms sleeps, at most 20 s, running the main looper each time
        // so callbacks posted from worker threads arrive; on timeout it returns and the assertions
        // after it fail.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
    }

    /**
     * Full flow: consent, countdown from 3, pause and resume, stop, the copy into the gallery and
     * the saved-video notification.
     */
    @Test
    public void j4_consentCountsDownRecordsPausesAndSavesIntoMoviesScreenRecorder() throws Exception {
        ActivityController<GetRecordPermissionActivity> consent = Robolectric.buildActivity(GetRecordPermissionActivity.class).setup();
        Intent ask = shadowOf(consent.get()).getNextStartedActivityForResult().intent;
        consent.recreate(); // turned while the system asks: it asks once
        assertNull(shadowOf(consent.get()).getNextStartedActivityForResult());
        shadowOf(consent.get()).receiveResult(ask, Activity.RESULT_OK, new Intent());
        // The grant reaches the activity, which starts the service with it; that start is taken
        // and run.
        start(shadowOf(app).getNextStartedService());
        TextView count = overlay(OverlayCountdownView.class).findViewById(R.id.countdownTime);
        assertEquals("3", count.getText().toString());
        long t0 = System.currentTimeMillis();
        // Four seconds of looper time run the three-second countdown out; t0 and t1 bound the real
        // time when recording began.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        long t1 = System.currentTimeMillis();
        assertNull(overlay(OverlayCountdownView.class));
        assertTrue(notification(78000).extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));

        // Real sleeps are needed: the chronometer is checked against System.currentTimeMillis,
        // which the looper clock does not move.
        Thread.sleep(300);
        long p0 = System.currentTimeMillis();
        command("PAUSE_RECORDING");
        long p1 = System.currentTimeMillis();
        // While paused, the notification's first action resumes.
        assertEquals(ACTION + "RESUME_RECORDING", shadowOf(notification(78000).actions[0].actionIntent).getSavedIntent().getAction());
        Thread.sleep(1000);
        long r0 = System.currentTimeMillis();
        command("RESUME_RECORDING");
        long r1 = System.currentTimeMillis();
        // The chronometer goes on from the time recorded before the pause: the paused interval is left out.
        long when = notification(78000).when;
        // Recording began between t0 and t1 and the pause lasted between r0 - p1 and r1 - p0, so
        // the start moved later by the pause lies between t0 + (r0 - p1) and t1 + (r1 - p0). With
        // t0 = 0, a 1000 ms pause and quick commands, when is near 1000.
        assertTrue(when >= t0 + (r0 - p1) && when <= r1 - (p0 - t1));

        File out = output();
        // A real video is written so the copy has readable content; its size is the expected size
        // of the copy.
        TestMedia.register(out.getAbsolutePath(), TestMedia.makeVideo(out, 2, 320, 240));
        long size = out.length();
        command("STOP_RECORDING");
        // Stopping and saving finish on other threads; both the state and the saved notification
        // must appear.
        waitFor(() -> states.contains(VideoRecorded) && notification(78123) != null);
        // Initial comes first from the observer's start and again last, after VideoRecorded.
        assertEquals(Arrays.asList(Initial, CountingDownStarted, RecordingStarted, RecordingPaused, RecordingResumed,
                RecordingStopped, VideoRecorded, Initial), states);
        // The first MediaStore insert places the video under Movies/ScreenRecorder/.
        assertEquals("Movies/ScreenRecorder/", shadowOf(app.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The saved uri comes from the new_video_path preference, and the copy must hold every
        // byte.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(prefs.getString("new_video_path", "")))) {
            assertEquals(size, in.readAllBytes().length);
        }
        Notification saved = notification(78123);
        assertNotNull(saved.getLargeIcon());
        // The saved notification's first action opens the player with the share action key.
        Intent share = shadowOf(saved.actions[0].actionIntent).getSavedIntent();
        assertEquals(VideoPlayerActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("com.drabevan.screen.services.RecorderService.Action_Share", share.getStringExtra("extra_notification_action_key"));
    }

    /** The display's shorter edge, 768 px, is no standard height: it is recorded at that size. */
    @Test
    @Config(qualifiers = "w384dp-h640dp-xhdpi")
    public void skippedCountdownStartsOnceAndAnUnreadableRecordingIsDeletedWhenTheDisplayTurnsOff() throws Exception {
        // Two clicks on skip must start recording once: after five more seconds the states hold a
        // single RecordingStarted.
        start(startIntent());
        View skip = overlay(OverlayCountdownView.class).findViewById(R.id.btnSkipCountdown);
        skip.performClick();
        skip.performClick();
        assertNull(overlay(OverlayCountdownView.class));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(Initial, CountingDownStarted, RecordingStarted), states);

        File out = output();
        // Three bytes are not a readable video.
        Files.write(out.toPath(), new byte[]{1, 2, 3});
        // Turning the display off stops the recording; the unreadable file is then deleted and
        // nothing is inserted into MediaStore.
        Shadow.<ShadowDisplay>extract(ShadowDisplay.getDefaultDisplay()).setState(Display.STATE_OFF);
        waitFor(() -> states.contains(RecordingStopped));
        assertFalse(out.exists());
        assertEquals(RecordingStopped, states.get(states.size() - 1));
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void captureEndedByTheSystemStopsAndACopyTheGalleryRefusesStays() throws Exception {
        // With the timer preference off, the start command begins recording without a countdown.
        prefs.edit().putBoolean("key_enable_timer", false).commit();
        start(startIntent());
        File out = output();
        TestMedia.register(out.getAbsolutePath(), TestMedia.makeVideo(out, 1, 320, 240));
        // The first row of external video in MediaStore; its output stream fails on the first
        // byte, as a full disk would.
        Uri row = Uri.parse(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                + "/1");
        shadowOf(app.getContentResolver()).registerOutputStream(row, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        ((MediaProjection.Callback) ReflectionHelpers.getField(service, "recorder")).onStop();
        // onStop on the recorder, called just above, is how the system's end of capture reaches
        // it; the wait covers the stop and the failed copy removing its half-made row.
        waitFor(() -> states.contains(RecordingStopped)
                && !shadowOf(app.getContentResolver()).getDeletedUris().isEmpty());
        Thread.sleep(300); // the copy's worker ends right after it removed the half-made row
        assertEquals(RecordingStopped, states.get(states.size() - 1));
        assertTrue(out.isFile());
    }

    @Test
    @Config(shadows = {CapturePolicy.class, SurfaceCodec.class, TimedMuxer.class})
    public void proInternalAudioIsMuxedWithThePauseCutOut() throws Exception {
        AppPrefs.setPro(true);
        prefs.edit().putString("audio_source", "internal").putBoolean("key_enable_timer", false).commit();
        // An AAC encoder whose codec copies each input buffer to output unchanged, 4096 bytes each
        // way.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        // Each read returns the full size after sleeping as long as that much audio lasts: 88,200
        // bytes per second is about 88 per ms, so 4096 bytes sleep 46 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 88); // silence, 16-bit mono at 44.1 kHz
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        // Microseconds from nanoTime, the unit of the muxer's sample times.
        long begin = System.nanoTime() / 1000;
        start(startIntent());
        File out = output();
        Thread.sleep(400);
        service.pauseRecording();
        long paused = System.nanoTime() / 1000;
        Thread.sleep(1500);
        long resumed = System.nanoTime() / 1000;
        // Samples written up to the resume; more than five must follow it.
        int beforeResume = written.size();
        service.resumeRecording();
        Thread.sleep(400);
        // A duration for the output file is registered before the stop, so reading it back during
        // the save finds one.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(out.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "800");
        service.stopRecording();
        long end = System.nanoTime() / 1000;
        waitFor(() -> states.contains(VideoRecorded));
        assertTrue(states.contains(VideoRecorded)); // both encoders added their tracks: the muxer started and stopped
        synchronized (written) {
            assertTrue(written.size() > beforeResume + 5);
            // Sample times must rise strictly: none repeats or goes back across the pause.
            for (int i = 1; i < written.size(); i++) assertTrue(written.get(i) > written.get(i - 1));
            long span = written.get(written.size() - 1) - written.get(0);
            // The span must fit the running time without the pause, plus 0.2 s: about 400 + 400 ms
            // recorded in roughly 2.3 s of wall time, so a span that kept the 1.5 s pause fails.
            assertTrue("span " + span, span < end - begin - (resumed - paused) + 200_000);
        }
    }

    /**
     * The movable overlay menu: its buttons follow the recording state, a drag to the right saves
     * side and position, and a drop on close stops the service.
     */
    @Test
    public void overlayMenuFollowsTheStateAndADropSavesThePlaceOrCloses() throws Exception {
        AppPrefs.setPro(true);
        prefs.edit().putBoolean("moveable_control_panel", true).putBoolean("key_enable_timer", false).commit();
        // Created without a command, so the menu shows with no recording.
        start(null);
        OverlayMenuView menu = overlay(OverlayMenuView.class);
        tap(menu);
        menu.findViewById(R.id.settingsButton).performClick();
        // Settings opens page 1 through the extra_page extra.
        assertEquals(1, shadowOf(app).getNextStartedActivity().getIntExtra("extra_page", 0));
        tap(menu);
        menu.findViewById(R.id.recordButton).performClick();
        assertEquals(GetRecordPermissionActivity.class.getName(), nextActivity());
        // Its CLEAR_TASK clears a task of its own, not the main screen's.
        assertNull(app.getPackageManager().getActivityInfo(
                new ComponentName(app, GetRecordPermissionActivity.class), 0).taskAffinity);
        // Starting the consent collapses the menu.
        assertFalse(menu.isExpanded());
        // Recording starts by a direct command with start id 2.
        service.onStartCommand(startIntent(), 0, 2);
        tap(menu);
        assertEquals(View.GONE, menu.findViewById(R.id.recordButton).getVisibility());
        menu.findViewById(R.id.pauseButton).performClick();
        assertTrue(service.isPaused());
        tap(menu);
        menu.findViewById(R.id.resumeButton).performClick();
        assertFalse(service.isPaused());
        // With the pause preference off, the pause button stays hidden on the next expand.
        prefs.edit().putBoolean("pause", false).commit();
        tap(menu);
        assertNotEquals(View.VISIBLE, menu.findViewById(R.id.pauseButton).getVisibility());
        tap(menu);

        // No target: the drop at x 600 of a 720 px wide screen (360 dp at xhdpi's factor 2) lands
        // on the far side and sets control_panel_opposite; the saved position is checked within
        // 0.05.
        drop(menu, null, 600, 200);
        assertEquals(255, ((ImageView) menu.findViewById(R.id.mainButtonForClose)).getImageAlpha());
        assertTrue(prefs.getBoolean("control_panel_opposite", false));
        assertEquals(0.19f, prefs.getFloat("control_panel_position", 0), 0.05f);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.oppositeButtons).getVisibility());
        // Dropped on the close button's center: the service stops itself and the menu window is
        // removed.
        drop(menu, menu.findViewById(R.id.closeButton), 0, 0);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(overlay(OverlayMenuView.class));
    }

    /**
     * The selfie broadcast steps the camera mode: on, then the 2x size, then off. The camera is
     * then reopened from the menu, refused without overlay permission, and removed on destroy.
     */
    @Test
    public void j5_selfieBroadcastCyclesTheCameraOverlayWhichDrags() {
        start(null);
        selfie();
        assertEquals(CameraMode.ON, service.getCameraMode());
        selfie();
        OverlayCameraView camera = overlay(OverlayCameraView.class);
        // The second broadcast sets the camera view's width to the 2x dimension.
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.camera_view_2x_size), camera.findViewById(R.id.cameraView).getLayoutParams().width);
        View handle = camera.findViewById(R.id.touchView);
        // The finger moves 30 px right and 20 px up, and the window's x and y change by the
        // opposite amounts, -30 and +20.
        touch(handle, MotionEvent.ACTION_DOWN, 100, 100);
        touch(handle, MotionEvent.ACTION_MOVE, 130, 80);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) camera.getLayoutParams();
        assertEquals(-30, params.x);
        assertEquals(20, params.y);
        selfie();
        assertNull(overlay(OverlayCameraView.class));
        // Off also deactivates the camera view.
        assertFalse(camera.findViewById(R.id.cameraView).isActivated());
        OverlayMenuView menu = overlay(OverlayMenuView.class);
        tap(menu);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.showCameraButton).getVisibility());
        menu.findViewById(R.id.showCameraButton).performClick();
        assertEquals(CameraMode.ON, service.getCameraMode());

        // Without overlay permission the broadcast adds no window and opens the permission screen.
        ShadowSettings.setCanDrawOverlays(false);
        selfie();
        assertNull(overlay(OverlayCameraView.class));
        assertEquals(OverlayPermissionActivity.class.getName(), nextActivity());

        // Closed with the camera on and a countdown running: both go, and nothing is recorded.
        ShadowSettings.setCanDrawOverlays(true);
        selfie();
        // Camera on first, then a recording command whose countdown is left running.
        service.onStartCommand(startIntent(), 0, 2);
        ShadowLooper.idleMainLooper();
        assertNotNull(overlay(OverlayCountdownView.class));
        service.onDestroy();
        assertNull(overlay(OverlayCameraView.class));
        assertNull(overlay(OverlayCountdownView.class));
        // Five seconds would end any countdown; since the service was destroyed, recording never
        // starts.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(states.contains(RecordingStarted));
    }

    /**
     * With the panel hidden, no overlay menu is added and the notification's layout changes with
     * each state; every click reaches the service through its pending intent.
     */
    @Test
    public void j6_hiddenControlPanelIsTheNotificationForEachState() throws Exception {
        AppPrefs.setPro(true);
        prefs.edit().putBoolean("hide_control_panel", true).putBoolean("key_enable_timer", false).commit();
        start(startIntent());
        assertNull(overlay(OverlayMenuView.class));
        click(R.layout.notification_control_panel_recording, R.id.selfieOffButton);
        assertEquals(CameraMode.ON, service.getCameraMode());
        click(R.layout.notification_control_panel_recording, R.id.pauseButton);
        assertTrue(service.isPaused());
        // The paused layout hides the selfie button.
        assertEquals(View.GONE, panel(R.layout.notification_control_panel_paused).findViewById(R.id.selfieOffButton).getVisibility());
        click(R.layout.notification_control_panel_paused, R.id.resumeButton);
        click(R.layout.notification_control_panel_recording, R.id.stopButton);
        waitFor(() -> states.contains(RecordingStopped));
        // Record in the idle panel opens consent as an activity, so it is clicked directly; click
        // forwards only service starts.
        panel(R.layout.notification_control_panel_idle).findViewById(R.id.recordButton).performClick();
        assertEquals(GetRecordPermissionActivity.class.getName(), nextActivity());
        // Close in the idle panel makes the service stop itself.
        click(R.layout.notification_control_panel_idle, R.id.closeButton);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

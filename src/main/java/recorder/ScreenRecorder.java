/*
 * Captures the device screen to an MP4 file through a media projection, then publishes the file to
 * the shared Movies collection. start() reads saved preferences and display metrics through
 * getRecordingParams and takes one of two paths. The first is a MediaMuxerWrapper with video and
 * audio encoders, used when internal audio is chosen on Q or later and PanelSettings.isPro()
 * holds; the second is a MediaRecorder whose input surface backs a virtual display. pause, resume
 * and the stop methods share the recording, paused, elapsedTime and segmentStartTime fields and
 * report through RecorderCallback. Stopping runs stopTimer, then releaseResources on a worker
 * thread, then finalizeRecording on the main thread, which checks the file's duration before
 * moving it into MediaStore (Q and later) or having the media scanner index it.
 */
package recorder;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drabevan.screen.R;

import app.recording.DimenUtils;
import app.recording.PanelSettings;
import app.recording.VideoParams;

import logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Extends MediaProjection.Callback and registers itself on the projection in start, so a capture
 * ended by the system reaches onStop below. The projection grant (resultCode, resultData) is only
 * used when start obtains the projection.
 */
public final class ScreenRecorder extends MediaProjection.Callback {

    /**
     * onStart fires only after capture has begun. onResume receives the milliseconds recorded
     * before the pause. onStop comes from finalizeRecording or from a failed start.
     * onRecordingSaved receives a content URI string on Q and later, or a file path before Q, and
     * is always posted to the main thread.
     */
    public interface RecorderCallback {
        void onStart();
        void onPause();
        void onResume(long time);
        void onStop();
        void onRecordingSaved(String outputFile);
    }

    /**
     * The quoted '.mp4' is literal text, so the formatted name already carries the extension. The
     * pattern has second resolution, so two starts within the same second produce the same name.
     */
    private static final DateFormat FILE_NAME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss'.mp4'",
            Locale.US);

    /**
     * Bound to the main looper, so results produced on the stop worker thread, the MediaStore copy
     * thread or the media scanner callback are delivered to RecorderCallback on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    /**
     * Resolved once at construction by getOutputDirectory. start treats a null value, or a
     * directory that cannot be created, as a failure and calls onStop.
     */
    private final File moviesDir;
    private final MediaProjectionManager projectionManager;
    private final RecorderCallback callback;
    /**
     * Together with resultData, this is the user's capture grant, handed to getMediaProjection in
     * start.
     */
    private final int resultCode;
    private final Intent resultData;

    private MediaProjection projection;
    /**
     * Used only on the MediaRecorder path, together with virtualDisplay and surface. On the muxer
     * path it stays null, which is how pause and resume choose between muxer and recorder.
     */
    private MediaRecorder recorder;
    /**
     * Set only after recorder.start succeeds. releaseResources calls recorder.stop only when this
     * is true, because MediaRecorder.stop on a recorder that never started throws
     * IllegalStateException and would mark the release as failed.
     */
    private boolean recorderStarted;
    private VirtualDisplay virtualDisplay;
    private Surface surface;
    private MediaMuxerWrapper muxer;
    /**
     * Assigned in start. finalizeRecording clears it, either after deleting an invalid file or
     * after handing the file to the publishing step.
     */
    private File outputFile;
    /**
     * Total milliseconds of unpaused recording. Example: start at 0, pause at 5000 (elapsed 5000),
     * resume at 8000, stop at 10000 gives 5000 + 2000 = 7000.
     */
    private long elapsedTime;
    /**
     * Wall-clock time at which the current unpaused segment began. It is reset by start and
     * resume, and read by pause and stopTimer.
     */
    private long segmentStartTime;
    private boolean recording;
    private boolean paused;

    /**
     * Only stores the arguments and resolves the directory and projection service; nothing is
     * captured until start.
     */
    public ScreenRecorder(final Context context,
                          final RecorderCallback callback,
                          final int resultCode,
                          final Intent resultData) {
        this.context = context;
        this.callback = callback;
        this.resultCode = resultCode;
        this.resultData = resultData;
        moviesDir = getOutputDirectory(context);
        projectionManager = (MediaProjectionManager) context.getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * Passing the file lets the report include its measured duration and size.
     */
    private void reportFileError(final Exception e, final File file) {
        logCrashReport(e, null, null, file);
    }

    /**
     * Sets the custom keys first and records the exception last, so the keys attach to this
     * report. Null arguments are stored as "N/D". The file and parameter lookups are each wrapped
     * separately, so a failure in them does not stop the exception from being recorded.
     */
    private void logCrashReport(
            final Exception e,
            final Boolean propagate,
            final Long expectedDuration,
            final File file) {
        // Among the callers shown, only finalizeRecording passes a non-null value, namely the
        // result of releaseResources.
        if (propagate != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("PROPAGATE", propagate);
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("PROPAGATE", "N/D");
        }

        final boolean isPro = PanelSettings.isPro();
        FirebaseCrashlytics.getInstance().setCustomKey("IS_PRO_EVEN_TEMPORARY", isPro);

        final boolean atLeastQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        FirebaseCrashlytics.getInstance().setCustomKey("AT_LEAST_Q", atLeastQ);

        if (expectedDuration != null) {
            FirebaseCrashlytics.getInstance().setCustomKey(
                    "EXPECTED_DURATION",
                    expectedDuration);
        } else {
            FirebaseCrashlytics.getInstance().setCustomKey("EXPECTED_DURATION", "N/D");
        }

        try {
            // DimenUtils.getDuration may fail on a partial or empty file; that is swallowed by the
            // surrounding catch.
            if (file != null) {
                final long actualDuration = DimenUtils.getDuration(
                        context,
                        file);
                FirebaseCrashlytics.getInstance().setCustomKey("ACTUAL_DURATION", actualDuration);

                final long fileSize = file.length();
                FirebaseCrashlytics.getInstance().setCustomKey("FILE_SIZE", fileSize);
            } else {
                FirebaseCrashlytics.getInstance().setCustomKey("ACTUAL_DURATION", "N/D");
                FirebaseCrashlytics.getInstance().setCustomKey("FILE_SIZE", "N/D");
            }
        } catch (final Exception ignored) {
        }

        try {
            // Recomputes the parameters from the current preferences and display, so they reflect
            // the state at report time, not necessarily the values used when recording began.
            final VideoParams recordingParams = ScreenRecorder.getRecordingParams(context);
            FirebaseCrashlytics.getInstance().setCustomKey("VIDEO_WIDTH", recordingParams.width);
            FirebaseCrashlytics.getInstance().setCustomKey("VIDEO_HEIGHT", recordingParams.height);
            FirebaseCrashlytics.getInstance().setCustomKey("VIDEO_FRAME_RATE", recordingParams.frameRate);
            FirebaseCrashlytics.getInstance().setCustomKey("VIDEO_BIT_RATE", recordingParams.videoBitRate);
            FirebaseCrashlytics.getInstance().setCustomKey("VIDEO_DENSITY", recordingParams.density);
            FirebaseCrashlytics.getInstance().setCustomKey("AUDIO_SAMPLE_RATE", recordingParams.audioSampleRate);
            FirebaseCrashlytics.getInstance().setCustomKey("AUDIO_BIT_RATE", recordingParams.audioBitRate);
        } catch (final Exception ignored) {
        }

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final boolean recordAudio = pref.getBoolean("audio", true);
        final String audioSource = pref.getString("audio_source", "microphone");
        // The same four-part test start uses to choose the muxer path, so IS_INTERNAL_AUDIO
        // records which path a recording with these settings would take.
        final boolean isInternalAudio = recordAudio
                && "internal".equals(audioSource)
                && isPro
                && atLeastQ;

        FirebaseCrashlytics.getInstance().setCustomKey("RECORD_AUDIO", recordAudio);
        FirebaseCrashlytics.getInstance().setCustomKey("IS_INTERNAL_AUDIO", isInternalAudio);

        FirebaseCrashlytics.getInstance().recordException(e);
    }

    private void reportDurationError(final Exception e,
                                     final Long expectedDuration,
                                     final File file) {
        logCrashReport(e, null, expectedDuration, file);
    }

    /**
     * Returns the largest standard height, no greater than the screen's short edge, that has a
     * camcorder profile. If none qualifies, it returns the short edge itself. Example: a 1080 x
     * 2340 screen with a 1080P profile gives 1080. A short edge of 1000 skips 1080 and up and
     * gives 720 if that profile exists. With no profiles it gives 1000, which
     * createRecordingParams then handles by scaling.
     */
    public static int getMaxSupportedHeight(final Context context) {
        // Get original size
        final WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        final Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        // Real metrics include the system bars. Taking the minimum makes the result the same in
        // portrait and landscape.
        final int shortEdge = Math.min(metrics.widthPixels, metrics.heightPixels);
        int maxSupportedHeight = shortEdge;

        final int[] videoResolutions = new int[] {
                240,
                360,
                480,
                720,
                1080,
                1440,
                2160
        };
        // The list is ascending and each later match overwrites the earlier one, so the last
        // supported height wins.
        for (final int height : videoResolutions) {
            if (height <= shortEdge && isResolutionSupported(height)) {
                maxSupportedHeight = height;
            }
        }

        return maxSupportedHeight;
    }

    /**
     * Creates an output file name based on the current time.
     *
     * @return The new output file name.
     */
    public static String getOutputFileName() {
        return FILE_NAME_FORMAT.format(new Date());
    }

    /**
     * Get parameters used to instantiate the recorders.
     *
     * @return Object with video parameters.
     */
    public static VideoParams getRecordingParams(final Context context) {
        // Get recording options from settings
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // Get original size
        final WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        final Configuration configuration = context.getResources().getConfiguration();
        final DisplayMetrics metrics = new DisplayMetrics();
        final Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        final int density = metrics.densityDpi;

        Logger.debug("Original display size: %s x %s @ %s",
                width,
                height,
                density);

        // The preference is stored as a string and defaults to the short edge. A non-numeric value
        // throws NumberFormatException, which start catches and treats as a failed start.
        int videoHeight = Integer.parseInt(pref.getString(
                "video_resolution",
                Integer.toString(Math.min(width, height))));

        // Limit the resolution to the maximum supported one unless pro
        final int maxHeight = getMaxSupportedHeight(context);
        // Only the non-pro case is clamped. A pro user's larger height goes through as is, and
        // createRecordingParams falls back to scaling if no profile exists for it.
        if (videoHeight > maxHeight && !PanelSettings.isPro()) {
            videoHeight = maxHeight;
        }

        // Set video parameters
        VideoParams params;
        // If building the parameters throws, one retry is made with maxHeight. A second failure
        // propagates to the caller.
        try {
            params = createRecordingParams(context, videoHeight);
        } catch (final Exception e) {
            // Something went wrong - try fallback params
            videoHeight = maxHeight;
            params = createRecordingParams(context, videoHeight);
        }

        // Fix orientation
        final VideoParams finalParams;
        // Swaps width and height when the parameters' orientation differs from the display's.
        // Example: a portrait 1080 x 2340 display with a 1280 x 720 profile result becomes 720 x
        // 1280, so the video matches the current display orientation.
        if (width >= height && params.width < params.height
                || width < height && params.width >= params.height) {
            finalParams = new VideoParams(
                    params.height,
                    params.width,
                    params.frameRate,
                    params.videoBitRate,
                    params.audioBitRate,
                    params.audioSampleRate,
                    params.density);
        } else {
            finalParams = params;
        }

        Logger.debug("Target video size: %s x %s",
                finalParams.width,
                finalParams.height);
        Logger.debug("Display landscape: %s",
                configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        Logger.debug("Framerate: %s bitrate: %s audio bitrate: %s audio sample rate: %s",
                finalParams.frameRate,
                finalParams.videoBitRate,
                finalParams.audioBitRate,
                finalParams.audioSampleRate);
        return finalParams;
    }

    /**
     * Get video parameters for specified resolution.
     *
     * @return Object with video parameters.
     */
    public static VideoParams createRecordingParams(final Context context,
                                                    final int videoHeight) {
        // Get original size
        final WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        final Display display = windowManager.getDefaultDisplay();
        display.getRealMetrics(metrics);
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        final int density = metrics.densityDpi;

        // Parse quality
        final Size targetSize;
        final int cameraProfileType;
        // Heights 360 and 1440 have no profile of their own. They borrow the frame rate and bit
        // rates of the next larger profile but use an explicit size. The other listed heights take
        // the profile's own frame size.
        switch (videoHeight) {
            case 240:
                targetSize = null;
                cameraProfileType = CamcorderProfile.QUALITY_QVGA;
                break;
            case 360:
                targetSize = new Size(360, 480);
                cameraProfileType = CamcorderProfile.QUALITY_480P;
                break;
            case 480:
                targetSize = null;
                cameraProfileType = CamcorderProfile.QUALITY_480P;
                break;
            case 720:
                targetSize = null;
                cameraProfileType = CamcorderProfile.QUALITY_720P;
                break;
            case 1080:
                targetSize = null;
                cameraProfileType = CamcorderProfile.QUALITY_1080P;
                break;
            case 1440:
                targetSize = new Size(1440, 2560);
                cameraProfileType = CamcorderProfile.QUALITY_2160P;
                break;
            case 2160:
                targetSize = null;
                cameraProfileType = CamcorderProfile.QUALITY_2160P;
                break;
            default:
                // An unlisted height, such as a shorter screen edge of no standard height, has no
                // profile: the display is scaled to it below.
                targetSize = null;
                cameraProfileType = -1;
        }

        final CamcorderProfile profile;
        // CamcorderProfile.get is called only for a quality the device reports. Otherwise, or for
        // an unlisted height, the scaled parameters below are used.
        if (cameraProfileType != -1 && CamcorderProfile.hasProfile(cameraProfileType)) {
            profile = CamcorderProfile.get(cameraProfileType);
        } else {
            profile = null;
        }
        if (profile != null) {
            final int profileWidth = targetSize != null
                    ? targetSize.getWidth() : profile.videoFrameWidth;
            final int profileHeight = targetSize != null
                    ? targetSize.getHeight() : profile.videoFrameHeight;
            return new VideoParams(
                    profileWidth,
                    profileHeight,
                    profile.videoFrameRate,
                    profile.videoBitRate,
                    profile.audioBitRate,
                    profile.audioSampleRate,
                    density);
        }

        // Fix aspect ratio
        final double videoResizeRatio = (double) videoHeight / (double) Math.min(width, height);
        int videoWidth = (int) Math.round((double) width * videoResizeRatio);
        int scaledHeight = (int) Math.round((double) height * videoResizeRatio);

        // Videos must have an even-numbered dimension
        if (videoWidth % 2 != 0) {
            videoWidth++;
        }
        if (scaledHeight % 2 != 0) {
            scaledHeight++;
        }

        // With no profile, fixed values are used: 30 fps, 128000 bps video, 64000 bps audio and
        // 44100 Hz sampling.
        return new VideoParams(
                videoWidth,
                scaledHeight,
                30,
                128000,
                64000,
                44100,
                density);
    }

    /**
     * From Q on, recordings go to the app's own external Movies directory, and moveToMediaStore
     * later copies them into the shared collection. Before Q, they are written straight into a
     * ScreenRecorder folder under the public Movies directory and indexed by the media scanner.
     * getExternalFilesDir can return null when storage is unavailable.
     */
    public static File getOutputDirectory(final Context context) {
        final File moviesDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            moviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        } else {
            final File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            moviesDir = new File(movies, "ScreenRecorder");
        }
        return moviesDir;
    }

    /**
     * Uses the same height-to-quality mapping as createRecordingParams. Unlisted heights, and any
     * exception from hasProfile, count as unsupported.
     */
    public static boolean isResolutionSupported(int videoHeight) {
        final int cameraProfileType;
        switch (videoHeight) {
            case 240:
                cameraProfileType = CamcorderProfile.QUALITY_QVGA;
                break;
            case 360:
            case 480:
                cameraProfileType = CamcorderProfile.QUALITY_480P;
                break;
            case 720:
                cameraProfileType = CamcorderProfile.QUALITY_720P;
                break;
            case 1080:
                cameraProfileType = CamcorderProfile.QUALITY_1080P;
                break;
            case 1440:
            case 2160:
                cameraProfileType = CamcorderProfile.QUALITY_2160P;
                break;
            default:
                return false;
        }

        try {
            return CamcorderProfile.hasProfile(cameraProfileType);
        } catch (final Exception e) {
            return false;
        }
    }

    /**
     * Runs on the main thread through the handler post in moveToMediaStore.
     */
    private void dispatchSavedUri(final String uri) {
        callback.onRecordingSaved(uri);
    }

    /**
     * Runs on a worker thread started by finalizeRecording. It inserts a pending MediaStore video
     * row under Movies/ScreenRecorder, copies the file's bytes into it, then clears the pending
     * flag. On failure it reports and deletes the row. The app-private file is removed only after
     * a complete copy.
     */
    private void moveToMediaStore(final File outputFile, final boolean isAppStopping) {
        Uri itemUri = null;
        boolean moved = false;
        try {
            Thread.sleep(500L);
            final ContentValues values = new ContentValues();
            values.put(
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    outputFile.getName());
            values.put(
                    MediaStore.MediaColumns.MIME_TYPE,
                    "video/mp4");
            final String outputDirName = "ScreenRecorder";
            values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH,
                    String.format(
                            "%s/%s/",
                            Environment.DIRECTORY_MOVIES,
                            outputDirName));
            // A pending item is hidden from other apps until the flag is cleared below, so a
            // half-copied video does not appear in the collection.
            values.put(
                    MediaStore.MediaColumns.IS_PENDING,
                    1);

            final ContentResolver resolver = context.getContentResolver();
            final Uri collection = MediaStore.Video.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL);
            itemUri = resolver.insert(
                    collection,
                    values);
            // insert returns null when the row cannot be created. Throwing sends that case through
            // the same reporting and cleanup as any other failure.
            if (itemUri == null) {
                throw new FileNotFoundException();
            }
            try (InputStream inputStream = new FileInputStream(outputFile)) {
                try (OutputStream outputStream = resolver.openOutputStream(itemUri)) {
                    final byte[] buffer = new byte[1024];
                    int size;
                    // read returns -1 at end of stream, which ends the loop. Each pass writes
                    // exactly the bytes just read.
                    while ((size = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, size);
                    }
                }
            }

            // Clearing the values first means the update changes only IS_PENDING, which publishes
            // the item.
            values.clear();
            values.put(
                    MediaStore.MediaColumns.IS_PENDING,
                    0);
            resolver.update(
                    itemUri,
                    values,
                    null,
                    null);

            Logger.debug("Moving completed.");
            moved = true;

            // When the app is stopping no listener is notified. Otherwise the content URI string
            // is delivered on the main thread.
            if (!isAppStopping) {
                final String uri = itemUri.toString();
                handler.post(() -> dispatchSavedUri(uri));
            }
        } catch (final Exception e) {
            reportFileError(e, outputFile);
            if (itemUri != null) {
                try {
                    // Removes the row inserted above, so a failed copy does not leave a pending
                    // entry behind.
                    context.getContentResolver().delete(itemUri, null, null);
                } catch (final Exception e2) {
                }
            }
        } finally {
            // The app-private file is deleted once the media store holds the recording; after a
            // failed copy it stays, as the only copy.
            if (moved && outputFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                outputFile.delete();
            }
        }
    }

    private void dispatchSavedPath(String path) {
        callback.onRecordingSaved(path);
    }

    /**
     * Runs on the media scanner's callback thread. A null uri means the scan failed, and the throw
     * comes before any callback, so onRecordingSaved is not delivered. On success it posts the
     * file path, not the content URI, unless the app is stopping.
     */
    private void onMediaScanCompleted(final boolean isStopping,
                                      final File outputFile,
                                      final String path,
                                      final Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri == null");
        }

        Logger.debug("Media scanner completed.");

        if (!isStopping) {
            final String filePath = outputFile.getPath();
            handler.post(() -> dispatchSavedPath(filePath));
        }
    }

    /**
     * Runs on the main thread after the background release. The optional Runnable from
     * stopRecordingAsync runs only after finalizeRecording returns without throwing.
     */
    private void finishStop(final boolean isAppStopping,
                            final boolean releaseResult,
                            final Runnable callback) {
        finalizeRecording(isAppStopping, releaseResult);
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Runs on the thread started by stopRecordingAsync. Only the boolean release result crosses
     * back to the main thread, where finalization and callbacks happen.
     */
    private void stopInBackground(final boolean isAppStopping,
                                  final Runnable callback) {
        final boolean releaseResult = releaseResources();
        handler.post(() -> finishStop(isAppStopping, releaseResult, callback));
    }

    /**
     * Tears down in order: projection, muxer, recorder, virtual display, surface. Each step is in
     * its own try, so one failure does not skip the rest, and every field is nulled regardless.
     * Returns true only if the projection stopped (or was absent) and no later step threw. The
     * failure paths in start also call this to clean up partial state and ignore the result.
     */
    private boolean releaseResources() {
        boolean outputSuccessful = false;

        // Stop recording
        try {
            if (projection != null) {
                projection.stop();
            }
            // Success is set only after the projection step; each later step can only clear it,
            // never restore it.
            outputSuccessful = true;
        } catch (final Exception ignored) {
        }
        projection = null;
        try {
            if (muxer != null) {
                muxer.stopRecording();
            }
        } catch (final Exception ignored) {
            outputSuccessful = false;
        }
        muxer = null;
        try {
            if (recorder != null) {
                if (recorderStarted) {
                    recorder.stop();
                }
                recorder.release();
            }
        } catch (final Exception ignored) {
            outputSuccessful = false;
        }
        recorderStarted = false;
        recorder = null;
        try {
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
        } catch (final Exception ignored) {
            outputSuccessful = false;
        }
        virtualDisplay = null;
        try {
            if (surface != null) {
                surface.release();
            }
        } catch (final Exception ignored) {
            outputSuccessful = false;
        }
        surface = null;

        return outputSuccessful;
    }

    /**
     * No file exists yet in the situations this covers, so duration and size are reported as
     * "N/D".
     */
    private void reportError(final Exception e) {
        logCrashReport(e, null, null, null);
    }

    /**
     * Resume recording.
     */
    public void resume() {
        Logger.debug("Resuming screen recording...");

        if (!recording || !paused) {
            return;
        }

        // Unpause
        try {
            if (muxer != null) {
                muxer.resumeRecording();
            } else {
                recorder.resume();
            }
        } catch (final Exception e) {
            reportDurationError(e, elapsedTime, outputFile);
            Logger.error(e, "Error while resuming recording.");
            stopRecording(false);
            return;
        }

        paused = false;
        // Starting a new segment here keeps the paused interval out of elapsedTime. onResume
        // receives the total recorded before the pause.
        segmentStartTime = System.currentTimeMillis();
        callback.onResume(elapsedTime);

        Logger.debug("Screen recording resumed.");
    }

    /**
     * Start recording.
     */
    public void start() {
        Logger.debug("Starting screen recording...");

        if (recording) {
            return;
        }

        // Initialize output directory
        if (moviesDir == null || (!moviesDir.exists() && !moviesDir.mkdirs())) {
            final String outputDir = moviesDir != null
                    ? moviesDir.getAbsolutePath() : "";
            final String message = String.format(
                    "Unable to create output directory '%s'.",
                    outputDir);
            reportError(new FileNotFoundException(message));
            Toast.makeText(
                    context,
                    R.string.error_create_directory,
                    Toast.LENGTH_SHORT).show();
            releaseResources();
            callback.onStop();
            return;
        }

        // Initialize resolution and bit rate
        final VideoParams params;
        try {
            params = getRecordingParams(context);
        } catch (final Exception e) {
            reportError(e);
            Logger.error(e, "Error while getting recording info.");
            releaseResources();
            callback.onStop();
            return;
        }

        Logger.debug("Recording: %s x %s @ %s",
                params.width,
                params.height,
                params.density);

        // Initialize output file
        final String fileName = getOutputFileName();
        outputFile = new File(moviesDir, fileName).getAbsoluteFile();
        Logger.info("Output file '%s'.", outputFile);

        // Obtain media projection
        try {
            // The grant in resultCode and resultData comes from the projection consent screen.
            projection = projectionManager.getMediaProjection(resultCode, resultData);
        } catch (final Exception e) {
            reportFileError(e, outputFile);
            Logger.error(e, "Error while getting media projection.");
            releaseResources();
            callback.onStop();
            return;
        }

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final boolean recordAudio = pref.getBoolean("audio", true);
        final String audioSource = pref.getString("audio_source", "microphone");
        final boolean isInternalAudio = "internal".equals(audioSource);

        Logger.debug("Preparing screen recording...");

        // Internal audio needs all four conditions. If any one is false, including internal audio
        // chosen without PanelSettings.isPro() or before Q, the MediaRecorder path is taken and
        // the microphone is recorded when audio is on.
        if (recordAudio && isInternalAudio && PanelSettings.isPro() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                this.muxer = new MediaMuxerWrapper(outputFile.getAbsolutePath());
            } catch (final Exception e) {
                reportFileError(e, outputFile);
                Logger.error(e, "Error while creating media muxer.");
                releaseResources();
                callback.onStop();
                return;
            }
            try {
                // new Handler() binds to the calling thread's looper. On a thread without a Looper
                // it throws, and that lands in this catch as a failed start. Registering here is
                // what routes the system's end of capture to onStop.
                projection.registerCallback(this, new Handler());
                // The encoder instances are not stored; this class afterwards works only through
                // muxer and projection.
                new VideoEncoder(muxer, params, projection);
            } catch (final Exception e) {
                reportFileError(e, outputFile);
                Logger.error(e, "Error while creating media muxer video encoder.");
                releaseResources();
                callback.onStop();
                return;
            }
            try {
                new AudioEncoder(muxer, params, projection);
            } catch (final Exception e) {
                reportFileError(e, outputFile);
                Logger.error(e, "Error while creating media muxer audio encoder.");
                releaseResources();
                callback.onStop();
                return;
            }
            try {
                muxer.prepare();
            } catch (final Exception e) {
                reportFileError(e, outputFile);
                Logger.error(e, "Error while preparing media muxer.");
                releaseResources();
                callback.onStop();
                return;
            }
            try {
                muxer.startRecording();
            } catch (final Exception e) {
                reportFileError(e, outputFile);
                Logger.error(e, "Error while starting media muxer recording.");
                releaseResources();
                callback.onStop();
                return;
            }

            // State is set only after muxer.startRecording succeeds, so a failed start leaves
            // recording false.
            recording = true;
            segmentStartTime = System.currentTimeMillis();
            elapsedTime = 0L;
            paused = false;
        } else {
            // Initialize recorder
            recorder = new MediaRecorder();
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            if (recordAudio) {
                try {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                } catch (final Exception e) {
                    reportFileError(e, outputFile);
                    Logger.error(e, "Error while adding audio source to the recorder.");
                    releaseResources();
                    callback.onStop();
                    return;
                }
            }
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoFrameRate(params.frameRate);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (recordAudio) {
                try {
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    // Audio is recorded in mono at the profile or default bit rate and sampling
                    // rate.
                    recorder.setAudioChannels(1);
                    recorder.setAudioEncodingBitRate(params.audioBitRate);
                    recorder.setAudioSamplingRate(params.audioSampleRate);
                } catch (final Exception e) {
                    reportFileError(e, outputFile);
                    Logger.error(e, "Error while preparing audio params in the recorder.");
                    releaseResources();
                    callback.onStop();
                    return;
                }
            }
            recorder.setVideoSize(params.width, params.height);
            recorder.setVideoEncodingBitRate(params.videoBitRate);
            recorder.setOutputFile(outputFile.getPath());

            try {
                recorder.prepare();
            } catch (final Exception e) {
                reportFileError(e, outputFile);
                Logger.error(e, "Error while preparing recorder.");
                releaseResources();
                callback.onStop();
                return;
            }

            try {
                // The input surface is only available after prepare. The virtual display below
                // renders into it.
                surface = recorder.getSurface();
            } catch (final Exception e) {
                reportFileError(e, outputFile);
                Logger.error(e, "Error while getting surface.");
                releaseResources();
                callback.onStop();
                return;
            }

            try {
                projection.registerCallback(this, new Handler());
                // The virtual display uses the same size and density as the encoder, so captured
                // frames match the recorder's video size.
                virtualDisplay = projection.createVirtualDisplay("ScreenRecorder",
                        params.width,
                        params.height,
                        params.density,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                        surface,
                        null,
                        null);
            } catch (final Exception e) {
                reportFileError(e, outputFile);
                Logger.error(e, "Error while creating virtual display for projection.");
                releaseResources();
                callback.onStop();
                return;
            }

            // Set before recorder.start so that, if it fails, stopRecording passes its recording
            // check and runs the full release and finalize path.
            recording = true;
            segmentStartTime = System.currentTimeMillis();
            elapsedTime = 0L;
            paused = false;

            try {
                recorder.start();
                recorderStarted = true;
            } catch (final Exception e) {
                reportDurationError(e, elapsedTime, outputFile);
                Logger.error(e, "Error while starting recording.");
                stopRecording(false);
                return;
            }
        }

        // Reached only when every setup step on the chosen path succeeded.
        callback.onStart();

        Logger.debug("Screen recording started.");
    }

    /**
     * Finish recording.
     */
    public void finishRecording(final boolean appStopping) {
        if (!recording) {
            return;
        }
        stopTimer();
        finalizeRecording(appStopping, releaseResources());
    }

    /**
     * Stop recording.
     */
    public void stopRecording(final boolean appStopping) {
        // Same as the asynchronous stop, with no completion Runnable.
        stopRecordingAsync(appStopping, null);
    }

    /**
     * Stop recording.
     */
    public void stopRecordingAsync(final boolean appStopping, final Runnable callback) {
        // stopTimer clears recording at once, so a second stop call returns here while the first
        // is still releasing on its worker thread.
        if (!recording) {
            return;
        }
        stopTimer();
        new Thread(() -> stopInBackground(appStopping, callback)).start();
    }

    /**
     * The system ended the capture (its stop control, another capture, the screen lock): the
     * recording stops as if the user had stopped it.
     */
    @Override
    public void onStop() {
        // Runs on the Handler passed to registerCallback in start. If the recording has already
        // stopped, the early return in stopRecordingAsync makes this a no-op.
        stopRecording(false);
    }

    public void onDestroy() {
        // Only an active recording is finished. It is finished synchronously with appStopping
        // true, so no saved callback is delivered afterwards.
        if (recording) {
            Logger.warn("Destroyed while running!");
            finishRecording(true);
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Validate the output file and publish it to the media store.
     */
    public void finalizeRecording(final boolean isAppStopping, final boolean releaseResult) {
        long duration = 0L;
        if (releaseResult) {
            if (outputFile != null) {
                duration = DimenUtils.getDuration(context, outputFile);
                if (duration == 0L) {
                    try {
                        Thread.sleep(500L);
                    } catch (final InterruptedException e) {
                    }
                    duration = DimenUtils.getDuration(context, outputFile);
                }
            }
        } else {
            duration = 0L;
        }

        // Covers a failed release as well as a file that still reads 0 duration after the retry.
        if (!releaseResult || duration <= 0L) {
            // Something failed while stopping, clean up
            logCrashReport(
                    new FileNotFoundException("New recording is invalid."),
                    releaseResult,
                    elapsedTime,
                    outputFile);
            if (outputFile != null && outputFile.exists()) {
                outputFile.delete();
                outputFile = null;
            }
        }

        try {
            callback.onStop();
        } catch (final RuntimeException e) {
            reportDurationError(e, elapsedTime, outputFile);
            if (releaseResult) {
                // When the release already failed, the exception is swallowed so publishing below
                // still runs.
                throw e;
            }
        }

        // Make the new video visible in the media store
        if (outputFile != null) {
            // The field is cleared before the hand-off, so a later start can set a new file while
            // the worker or scanner uses only this local copy.
            final File finalOutputFile = outputFile;
            outputFile = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Logger.debug("Moving new video to Movies folder...");

                new Thread(() -> moveToMediaStore(finalOutputFile, isAppStopping)).start();
            } else {
                Logger.debug("Notifying media scanner of new video...");

                // Before Q the file already sits in the public Movies directory, so it only needs
                // indexing. onMediaScanCompleted handles the result.
                MediaScannerConnection.scanFile(
                        context,
                        new String[] {
                                finalOutputFile.getPath()
                        },
                        null,
                        (path, uri) -> onMediaScanCompleted(
                                isAppStopping,
                                finalOutputFile,
                                path,
                                uri));
            }
        }
    }

    /**
     * Pause recording.
     */
    public void pause() {
        Logger.debug("Pausing screen recording...");
        if (!recording || paused) {
            return;
        }

        // Add the current segment to the elapsed time
        elapsedTime += System.currentTimeMillis() - segmentStartTime;

        // Pause
        try {
            if (muxer != null) {
                muxer.pauseRecording();
            } else {
                recorder.pause();
            }
        } catch (final Exception e) {
            reportDurationError(e, elapsedTime, outputFile);
            Logger.error(e, "Error while pausing recording.");
            stopRecording(false);
            return;
        }

        paused = true;

        callback.onPause();

        Logger.debug("Screen recording paused.");
    }

    /**
     * Stop recording.
     */
    public void stopTimer() {
        Logger.debug("Stopping screen recording...");
        recording = false;
        paused = false;
        elapsedTime += System.currentTimeMillis() - segmentStartTime;
    }

}

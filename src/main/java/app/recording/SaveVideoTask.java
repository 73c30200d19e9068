/*
 * Runs an FFmpeg command, built by a subclass from an input and an output file, on a recorded
 * video and publishes the result to the device's video collection. A local item is encoded in
 * place, while a content Uri item is first copied on a worker thread into a temp file under the
 * app's files/media folder. FFmpeg runs asynchronously with its session id kept. On a zero return
 * code a second worker thread copies the output into the media store on Android Q and later, or
 * into the recorder's output directory followed by a media scan before that. Most outcomes are
 * posted to a main-thread handler, and the fields sourceFile, outputFile, sessionId, worker,
 * running and cancelled are shared between these steps.
 */
package app.recording;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogMessage;
import com.drabevan.screen.models.RecordedVideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.UUID;

import recorder.ScreenRecorder;

public abstract class SaveVideoTask {
    /**
     * Posts results from worker threads back to the main looper, where most callback methods run.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private RecordedVideoItem item;
    private TaskCallback callback;
    private Context context;

    private Thread worker;
    private boolean cancelled;
    private boolean running;

    private File sourceFile;
    private File outputFile;
    /**
     * Set only when sourceFile is the task's own temp copy, which release then deletes; a user's
     * local file is never marked.
     */
    private boolean copiedToTemp;
    /**
     * Id of the FFmpeg session in flight, or null when none runs; it tells a stale completion
     * apart from the current one.
     */
    private Long sessionId;

    public SaveVideoTask(Context context, RecordedVideoItem item, TaskCallback callback) {
        // The application context is kept, so the task does not hold the caller's activity.
        this.context = context.getApplicationContext();
        this.item = item;
        this.callback = callback;

        if (item.isLocalFile()) {
            this.sourceFile = new File(this.item.getPath());
        }
    }

    public void start() {
        // Starting while running first cancels the current work, which also reports onCancelled to
        // the callback.
        if (running) {
            cancel();
        }
        cancelled = false;
        running = true;

        // After a temp copy, sourceFile already points at it, so a later start encodes again
        // without copying.
        if (Objects.nonNull(sourceFile)) {
            startEncoding();
        } else {
            // first copy media
            startCopy();
        }
    }

    private void onTempCopied(File copiedFile) {
        sourceFile = copiedFile;
        copiedToTemp = true;

        startEncoding();
    }

    protected abstract String buildCommand(File input, File output);

    private void onStatistics(LogMessage statistics) {
        int progress = TimeFormat.parseProgressTime(statistics.getText());
        // Log lines without a readable time= field parse to 0 and are not reported.
        if (progress > 0) {
            handler.post(() -> notifyProgress(progress));
        }
    }

    private void onFfmpegFinished(long id, int code, File output) {
        // A session cancelled by a restart reports after the new one began: it removes only its
        // own output, and leaves the new session's id and output alone.
        if (Objects.nonNull(sessionId) && sessionId != id) {
            if (!output.equals(outputFile)) {
                output.delete();
            }
            return;
        }
        // The current session is over, so a later cancelTask will not try to cancel it.
        sessionId = null;
        // 0: success
        if (code == 0) {
            startSave(); // now save file

        } else {
            if (Objects.nonNull(outputFile)) {
                outputFile.delete();
            }
            outputFile = null;

            // 255: cancelled
            if (code != 255) {
                // After a cancel, cancelTask has already cleared running, so only other nonzero
                // codes report failure here.
                running = false;
                callback.onFailed();
            }
        }
    }

    private void onMediaScanned(String path, Uri uri) {
        handler.post(() -> onSaved());
    }

    private void onSaved() {
        running = false;
        callback.onComplete();
    }

    private void onMoveFailed() {
        running = false;
        if (!cancelled) {
            callback.onFailed();
        }
    }

    private void onSaveFailed() {
        running = false;
        if (!cancelled) {
            callback.onFailed();
        }
    }

    private void notifyComplete() {
        running = false;
        callback.onComplete();
    }

    private void notifyProgress(int progress) {
        callback.onProgress(progress);
    }

    private void notifyFailed() {
        running = false;
        if (!cancelled) {
            callback.onFailed();
        }
    }

    private void startCopy() {
        worker = new Thread(() -> copyToTemp());
        worker.start();
    }

    private void copyToTemp() {
        // The interrupt flag from cancelTask is checked between steps; an interrupted run returns
        // without any callback and leaves cancel to report onCancelled.
        if (Thread.interrupted()) {
            return;
        }

        // in media folder
        File mediaFolder = new File(context.getFilesDir(), "media");
        if (!mediaFolder.exists()) {
            mediaFolder.mkdirs();
        }

        if (Thread.interrupted()) {
            return;
        }

        // A random UUID name keeps each temp copy distinct inside files/media.
        File tempFile = new File(mediaFolder, UUID.randomUUID().toString());
        Uri mediaUri = Uri.parse(item.getPath());

        if (!MediaFileUtils.copyUriToFile(context, mediaUri, tempFile)) {
            handler.post(() -> notifyFailed());
            return;
        }

        if (Thread.interrupted()) {
            return;
        }

        handler.post(() -> onTempCopied(tempFile));
    }

    private void startEncoding() {
        String fileName = ScreenRecorder.getOutputFileName();
        // The encoded file goes next to the source, under a name from
        // ScreenRecorder.getOutputFileName.
        outputFile = new File(sourceFile.getParentFile(), fileName);

        String command = buildCommand(sourceFile, outputFile);

        Config.enableLogCallback(statistics -> onStatistics(statistics));
        // The completion lambda captures this session's file, because outputFile may already name
        // a newer session's output by the time it reports.
        File output = outputFile;
        sessionId = FFmpeg.executeAsync(command, (id, rc) -> onFfmpegFinished(id, rc, output));
    }

    private void startSave() {
        worker = new Thread(() -> saveToGallery());
        worker.start();
    }

    private void scanMediaFile(File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
            (path, uri) -> onMediaScanned(path, uri));
    }

    private void saveToGallery() {
        if (Thread.interrupted()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri insertedUri = null;

            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, outputFile.getName());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH,
                        String.format("%s/%s/", Environment.DIRECTORY_MOVIES, "ScreenRecorder"));
                // IS_PENDING 1 keeps the new entry hidden from other apps while its bytes are
                // written, and it is reset to 0 once the copy ends.
                values.put(MediaStore.Video.VideoColumns.IS_PENDING, 1);

                ContentResolver resolver = context.getContentResolver();
                insertedUri = resolver.insert(MediaStore.Video.Media.getContentUri(
                        MediaStore.VOLUME_EXTERNAL), values);

                if (Objects.nonNull(insertedUri)) {
                    // The encoded file is copied into the entry in 1 KB chunks through the
                    // resolver's output stream.
                    try (InputStream in = new FileInputStream(outputFile);
                         OutputStream out = resolver.openOutputStream(insertedUri)) {

                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                    }

                    values.clear();
                    values.put(MediaStore.Video.VideoColumns.IS_PENDING, 0);
                    resolver.update(insertedUri, values, null, null);

                    handler.post(() -> notifyComplete());
                } else {
                    handler.post(() -> onSaveFailed());
                }
            } catch (Exception e) {
                // remove the unfinished media entry
                if (Objects.nonNull(insertedUri)) {
                    context.getContentResolver().delete(insertedUri, null, null);
                }
                handler.post(() -> onSaveFailed());
            } finally {
                // The encoded file is deleted on success and on failure alike, since its bytes now
                // live in the media store or were abandoned.
                if (Objects.nonNull(outputFile)) {
                    outputFile.delete();
                }
                outputFile = null;
            }

        } else {
            try {
                if (Objects.nonNull(outputFile)) {
                    File mediaFolder = ScreenRecorder.getOutputDirectory(context);
                    if (Objects.isNull(mediaFolder)) {
                        handler.post(() -> onMoveFailed());
                        return;
                    }

                    if (!mediaFolder.exists()) {
                        mediaFolder.mkdirs();
                    }

                    // to dst
                    File dst = new File(mediaFolder, outputFile.getName());
                    // When the encoded file already sits in the output directory, outputFile is
                    // cleared so the finally block does not delete the saved video; otherwise the
                    // copy is made and the original is removed in finally.
                    if (outputFile.getAbsolutePath().equalsIgnoreCase(dst.getAbsolutePath())) {
                        // no action needed..make sure not deleted
                        outputFile = null;
                    } else if (!MediaFileUtils.copyFile(outputFile, dst)) {
                        handler.post(() -> onSaveFailed());
                        return;
                    }

                    // scan file
                    handler.post(() -> scanMediaFile(dst));
                }
            } finally {
                if (Objects.nonNull(outputFile)) {
                    outputFile.delete();
                }
                outputFile = null;
            }
        }
    }

    public void cancel() {
        // stop anything in progress
        cancelTask();
        callback.onCancelled();
    }

    private void cancelTask() {
        cancelled = true;
        // The worker is interrupted and joined, so the caller blocks until a copy or save thread
        // returns.
        if (Objects.nonNull(worker)) {
            worker.interrupt();
            try {
                worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        worker = null;

        // ffmpeg cancel
        if (Objects.nonNull(sessionId)) {
            Config.enableLogCallback(null);
            FFmpeg.cancel(sessionId);
        } else {
            // delete output file
            if (Objects.nonNull(outputFile)) {
                outputFile.delete();
            }
            outputFile = null;
        }

        sessionId = null;
        running = false;
    }

    public void release() {
        // cancel job
        cancelTask();

        // delete input file
        if (copiedToTemp && Objects.nonNull(sourceFile)) {
            sourceFile.delete();
        }
        sourceFile = null;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isSupported() {
        // Any Exception or Error from the FFmpeg version call marks encoding as unsupported.
        try {
            Config.getVersion();
            return true;
        } catch (Exception | Error e) {
            return false;
        }
    }

    /**
     * onProgress gives the encoded position in milliseconds, read from FFmpeg's time= field.
     */
    public interface TaskCallback {
        void onCancelled();
        void onProgress(int progress);
        void onFailed();
        void onComplete();
    }
}

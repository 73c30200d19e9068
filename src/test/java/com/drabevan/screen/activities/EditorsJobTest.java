/*
 * Robolectric tests that take the trim, crop and compress editors from an opened video to a
 * finished gallery file. Each test makes a real video with TestMedia, opens an editor through
 * open, moves its sliders or crop frame with drag, and taps the action button. runToGallery
 * registers a file behind the next MediaStore row, so the bytes the editor saves land on disk and
 * can be probed. idleUntil runs the main looper in a loop with real sleeps, since the editing work
 * finishes on other threads and reaches the screen through posted work. The shadow content
 * resolver records inserts, updates and deletes, and the tests check them through gallery().
 */
package com.drabevan.screen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.drabevan.screen.R;
import com.drabevan.screen.models.RecordedVideoItem;
import com.drabevan.screen.testing.TestMedia;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.slider.RangeSlider;
import com.google.android.material.slider.Slider;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

/** J8: the editors run ffmpeg (Debian's, behind the mobile-ffmpeg stand-in) and save the result to the gallery. */
@RunWith(RobolectricTestRunner.class)
public class EditorsJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own Movies folder, where the sources live; the tests list it to see which
     * temporary outputs are left.
     */
    private final File movies = app.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    /**
     * Holds the activity last built by open, so a test can destroy that screen.
     */
    private ActivityController<? extends AppCompatActivity> controller;

    @Test
    public void trimWritesTheChosenSpanToTheGallery() throws Exception {
        // A 3-second, 320 x 240 clip, registered with TestMedia under its path so the editor can
        // read its details.
        File source = TestMedia.makeVideo(new File(movies, "clip.mp4"), 3, 320, 240);
        TestMedia.register(source.getPath(), source);
        RecordedVideoItem item = new RecordedVideoItem(source.getName(), source.getPath(), true);

        TrimVideoActivity trim = open(TrimVideoActivity.createIntent(app, item));
        RangeSlider edges = trim.findViewById(R.id.edgesRangeSlider);
        Player player = ((StyledPlayerView) trim.findViewById(R.id.playerView)).getPlayer();
        // Moves the right thumb from the end of the track to 2200 ms.
        drag(edges, x(edges, edges.getValueTo()), x(edges, 2200));
        // The player seeks to whichever edge was just dragged.
        assertEquals(Math.round(edges.getValues().get(1)), player.getCurrentPosition());
        drag(edges, x(edges, 0), x(edges, 1000));
        assertEquals(Math.round(edges.getValues().get(0)), player.getCurrentPosition());
        // The labels show whole seconds: 1000 ms reads 00:01, and the right edge near 2200 ms
        // reads 00:02.
        assertEquals("00:01", text(trim, R.id.leftEdge));
        assertEquals("00:02", text(trim, R.id.rightEdge));
        // A device set to Arabic writes its own digits; ffmpeg's times stay in ASCII digits.
        Locale.setDefault(Locale.forLanguageTag("ar"));
        // Row 1 is the first gallery insert of this test.
        File range = runToGallery(trim, R.id.trimButton, 1);
        // The span in seconds, for example (2200 - 1000) / 1000 = 1.2; the saved file must be
        // within 0.15 s of it.
        double span = (edges.getValues().get(1) - edges.getValues().get(0)) / 1000.0;
        assertEquals(span, TestMedia.durationSeconds(range), 0.15);
        // A range is written with -brand mp42; the untouched edges copy the file whole (-c copy keeps isom).
        assertEquals("mp42", TestMedia.probe(range, "format_tags=major_brand", null));
        // Only the source is left in Movies, so the editor's temporary output was removed.
        assertEquals(List.of(source), List.of(movies.listFiles()));

        // A new editor whose edges were never moved, saved as the second insert.
        File whole = runToGallery(open(TrimVideoActivity.createIntent(app, item)), R.id.trimButton, 2);
        assertEquals(TestMedia.durationSeconds(source), TestMedia.durationSeconds(whole), 0.05);
        assertEquals("isom", TestMedia.probe(whole, "format_tags=major_brand", null));
        // Index 1 is the second insert; it goes under the relative path shown, and the matching
        // update clears IS_PENDING to 0 once the bytes are written.
        assertEquals("Movies/ScreenRecorder/", gallery().getInsertStatements().get(1).getContentValues()
                .getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(0, (int) gallery().getUpdateStatements().get(1).getContentValues()
                .getAsInteger(MediaStore.MediaColumns.IS_PENDING));

        // A gallery write that fails shows the error, keeps the screen and removes the new row.
        TrimVideoActivity again = open(TrimVideoActivity.createIntent(app, item));
        // The uri the third insert gets, numbered the same way runToGallery numbers its rows.
        Uri row = Uri.parse(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
                + "/3");
        // Every write to that row throws, so the save fails after the row has been inserted.
        gallery().registerOutputStream(row, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        again.findViewById(R.id.trimButton).performClick();
        idleUntil(() -> ShadowToast.showedToast(app.getString(R.string.trim_error)), 20000);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.trim_error)));
        assertNull(dialog(again));
        assertFalse(again.isFinishing());
        // The row inserted for the failed save is deleted again.
        assertEquals(1, gallery().getDeletedUris().size());
    }

    @Test
    public void cropOfAGalleryItemHasTheSizeOfTheFrame() throws Exception {
        File real = TestMedia.makeVideo(new File(app.getCacheDir(), "real.mp4"), 2, 320, 240);
        // A media content uri, with no file path behind it.
        Uri uri = Uri.parse("content://media/external/video/media/7");
        // Reads of that uri are served from the real file.
        gallery().registerInputStream(uri, new FileInputStream(real));
        TestMedia.register(app, uri, real);

        CropVideoActivity crop = open(CropVideoActivity.createIntent(app, new RecordedVideoItem("real.mp4", uri.toString(), false)));
        CropImageView frame = crop.findViewById(R.id.cropView);
        // The frame fits the video into the view and keeps its aspect ratio, centred. For a 960 x
        // 600 view, scale = min(3, 2.5) = 2.5, the image is 800 x 600, and it sits at left 80, top
        // 0.
        float scale = Math.min(frame.getWidth() / 320f, frame.getHeight() / 240f);
        float left = (frame.getWidth() - 320 * scale) / 2, top = (frame.getHeight() - 240 * scale) / 2;
        // Drags the top-left corner inward by 80 x 60 video pixels, converted to screen pixels.
        drag(frame, left, top, left + 80 * scale, top + 60 * scale);
        // The crop rect is given in video pixels, so its corner reads about 80, 60 within 1 px.
        RectF rect = frame.getActualCropRect();
        assertEquals(80, rect.left, 1);
        assertEquals(60, rect.top, 1);
        // A device set to Persian: the crop numbers still reach ffmpeg in ASCII digits.
        Locale.setDefault(Locale.forLanguageTag("fa"));
        File out = runToGallery(crop, R.id.cropButton, 1);
        // The expected size comes from the rounded crop edges; ffprobe prints it as width,
        // newline, height.
        int width = Math.round(rect.right) - Math.round(rect.left), height = Math.round(rect.bottom) - Math.round(rect.top);
        assertEquals(width + "\n" + height, TestMedia.probe(out, "stream=width,height", "v:0"));
        // The private copy of the content item goes when the screen does.
        assertEquals(1, new File(app.getFilesDir(), "media").list().length);
        controller.destroy();
        assertEquals(0, new File(app.getFilesDir(), "media").list().length);
    }

    @Test
    public void compressCancelledThenRetriedGivesTheChosenEvenSize() throws Exception {
        // A 3-second 1280 x 720 clip, large enough that the run can be stopped part way.
        File source = TestMedia.makeVideo(new File(movies, "big.mp4"), 3, 1280, 720);
        TestMedia.register(source.getPath(), source);
        CompressVideoActivity compress = open(CompressVideoActivity.createIntent(app,
                new RecordedVideoItem(source.getName(), source.getPath(), true)));
        String rate = text(compress, R.id.bitRateValue);
        Slider bitRate = compress.findViewById(R.id.bitRateSlider);
        // The bit-rate thumb moves from 100 to 40 on its scale, and its label must change.
        drag(bitRate, x(bitRate, 100), x(bitRate, 40));
        assertNotEquals(rate, text(compress, R.id.bitRateValue));
        Slider resolution = compress.findViewById(R.id.resolutionSlider);
        // At 200 the resolution label reads the source's full 1280 x 720.
        drag(resolution, x(resolution, 100), x(resolution, 200));
        assertEquals(app.getString(R.string.resolution_value, 1280, 720), text(compress, R.id.resolutionValue));

        // Cancel while ffmpeg writes: the partial output goes and nothing reaches the gallery.
        compress.findViewById(R.id.compressButton).performClick();
        DialogFragment progress = dialog(compress);
        // Waits until the percentage has left 0% and a partial output sits next to the source.
        idleUntil(() -> !"0%".equals(((TextView) progress.getDialog().findViewById(R.id.percent)).getText().toString())
                && movies.list().length == 2, 20000);
        assertEquals(2, movies.list().length);
        ((AlertDialog) progress.getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The partial output is removed after the cancel, leaving only the source.
        idleUntil(() -> movies.list().length == 1, 5000);
        assertEquals(List.of(source), List.of(movies.listFiles()));
        assertNull(dialog(compress));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.compress_error)));
        assertTrue(gallery().getInsertStatements().isEmpty());

        drag(resolution, x(resolution, 200), x(resolution, 90));
        // Keeps only the two numbers; a label such as "576 x 324" becomes "576 324".
        String size = text(compress, R.id.resolutionValue).replaceAll("\\D+", " ").trim();
        // Both numbers must end in an even digit.
        assertTrue(size, size.matches("\\d*[02468] \\d*[02468]"));
        // Cancelled again (what the dialog's Cancel calls) and retried at once: the cancelled run
        // reports late and leaves the new run alone.
        compress.findViewById(R.id.compressButton).performClick();
        idleUntil(() -> movies.list().length == 2, 20000);
        // The second run is cancelled directly, and runToGallery starts a third run at once; a
        // late report from the cancelled run must not stop the new one.
        compress.onCancelled();
        // Row 1 again, since nothing reached the gallery earlier in this test.
        File out = runToGallery(compress, R.id.compressButton, 1);
        assertEquals(List.of(source), List.of(movies.listFiles()));
        // ffprobe's "width\nheight" is turned into "width height" to match the label.
        assertEquals(size, TestMedia.probe(out, "stream=width,height", "v:0").replace('\n', ' '));
        assertEquals("mpeg4", TestMedia.probe(out, "stream=codec_name", "v:0"));
    }

    @Test
    public void failedRunShowsTheErrorAndUnreadableVideoCloses() throws Exception {
        File garbage = new File(movies, "broken.mp4");
        // 4096 bytes that hold no video, so each editor's ffmpeg run on the file fails.
        Files.write(garbage.toPath(), new byte[4096]);
        // The path is registered with a real video's details, so the editor opens and only its run
        // fails.
        TestMedia.register(garbage.getPath(), TestMedia.makeVideo(new File(app.getCacheDir(), "real.mp4"), 2, 160, 120));
        List<Function<RecordedVideoItem, Intent>> editors = List.of(v -> TrimVideoActivity.createIntent(app, v),
                v -> CropVideoActivity.createIntent(app, v), v -> CompressVideoActivity.createIntent(app, v));
        int[] buttons = {R.id.trimButton, R.id.cropButton, R.id.compressButton};
        int[] errors = {R.string.trim_error, R.string.crop_error, R.string.compress_error};
        // The three editors in turn; editors, buttons and errors are matched by index.
        for (int i = 0; i < 3; i++) {
            AppCompatActivity editor = open(editors.get(i).apply(new RecordedVideoItem("broken.mp4", garbage.getPath(), true)));
            editor.findViewById(buttons[i]).performClick();
            String error = app.getString(errors[i]);
            idleUntil(() -> ShadowToast.showedToast(error), 20000);
            assertTrue(ShadowToast.showedToast(error));
            assertNull(dialog(editor));
            assertFalse(editor.isFinishing());
            // The failed run leaves no output beside the broken file.
            assertEquals(List.of(garbage), List.of(movies.listFiles()));

            // A path with no file behind it: the editor finishes at once and shows bad_video.
            Activity unreadable = open(editors.get(i).apply(new RecordedVideoItem("gone.mp4", movies + "/gone.mp4", true)));
            assertTrue(unreadable.isFinishing());
            assertEquals(app.getString(R.string.bad_video), ShadowToast.getTextOfLatestToast());
        }
        // None of the six editors opened reached the gallery.
        assertTrue(gallery().getInsertStatements().isEmpty());
    }

    @SuppressWarnings("unchecked")
    private <T extends AppCompatActivity> T open(Intent intent) throws Exception {
        // The class comes from the intent's component, so one helper opens any editor; the
        // controller is kept for destroy.
        controller = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        // 100 ms of looper time runs the posted layout passes, so widths are set before x() and
        // drag use them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the views out
        return (T) controller.get();
    }

    /** Taps the editor's button, waits for ffmpeg and the save, and returns the bytes the gallery row got. */
    private File runToGallery(AppCompatActivity editor, int button, int row) throws Exception {
        // One file for each row number, in the cache dir, so that it stays out of the Movies
        // listing.
        File file = new File(app.getCacheDir(), "gallery-" + row + ".mp4");
        // The uri the row-th insert gets; the stream registered under it receives what the editor
        // saves.
        Uri uri = Uri.parse(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL) + "/" + row);
        gallery().registerOutputStream(uri, new FileOutputStream(file));
        editor.findViewById(button).performClick();
        // The editor finishes only after the save, so finishing marks the end of the run; the
        // limit is 30 s of wall-clock time.
        idleUntil(editor::isFinishing, 30000);
        assertTrue(editor.isFinishing());
        return file;
    }

    private ShadowContentResolver gallery() {
        return shadowOf(app.getContentResolver());
    }

    private static DialogFragment dialog(AppCompatActivity activity) {
        ShadowLooper.idleMainLooper();
        // When the progress dialog is shown it is the first fragment; with no fragments this
        // returns null.
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        return shown.isEmpty() ? null : (DialogFragment) shown.get(0);
    }

    private static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The timeout is wall-clock time, because the work runs on real threads and not on the
        // looper's clock.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // The sleep gives those threads time to post their results.
            Thread.sleep(10);
        }
        // One more pass runs whatever was posted after the last check; on a timeout this returns
        // quietly, and the caller's assertion reports it.
        ShadowLooper.idleMainLooper();
    }

    private static float x(Slider slider, float value) {
        // Turns a slider value into an x in view pixels, counting values from 0. With padding 24,
        // track 600 px and valueTo 3000, the value 1000 gives 24 + 200 = 224.
        return slider.getTrackSidePadding() + slider.getTrackWidth() * value / slider.getValueTo();
    }

    private static float x(RangeSlider slider, float value) {
        return slider.getTrackSidePadding() + slider.getTrackWidth() * value / slider.getValueTo();
    }

    private static void drag(View view, float from, float to) {
        // Drags along the view's vertical middle, where the thumbs sit.
        drag(view, from, view.getHeight() / 2f, to, view.getHeight() / 2f);
    }

    /** A finger put down, moved in steps and lifted, as the user drags a thumb or a corner. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Four moves 10 ms apart, each a quarter of the way, so going from 100 to 200 passes 125,
        // 150, 175 and 200.
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * step / 4, y0 + (y1 - y0) * step / 4, 0));
        }
        // The finger lifts at the end point 50 ms after it went down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

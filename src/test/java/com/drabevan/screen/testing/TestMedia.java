package com.drabevan.screen.testing;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The host's part for media: Robolectric's media shadows decode nothing, so tests make real small videos with
 * Debian's ffmpeg and fill the metadata shadow from the real file with ffprobe.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /** Writes an H.264/AAC mp4 of the given length and size. */
    public static File makeVideo(File out, int seconds, int width, int height) throws Exception {
        out.getParentFile().mkdirs();
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=" + width + "x" + height + ":rate=15",
                "-f", "lavfi", "-i", "sine", "-t", String.valueOf(seconds), "-c:v", "libx264", "-preset", "ultrafast",
                "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", out.getAbsolutePath());
        return out;
    }

    /** Fills the metadata shadow for a file path data source from the real file. */
    public static void register(String path, File file) throws Exception {
        register(DataSource.toDataSource(path), file);
    }

    /** Fills the metadata shadow for a URI data source from the real file. */
    public static void register(Context context, Uri uri, File file) throws Exception {
        register(DataSource.toDataSource(context, uri), file);
    }

    private static void register(DataSource source, File file) throws Exception {
        String[] size = probe(file, "stream=width,height", "v:0").split("\n");
        String duration = probe(file, "format=duration", null);
        String bitRate = probe(file, "format=bit_rate", null);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(Math.round(Double.parseDouble(duration) * 1000)));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0].trim());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1].trim());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, bitRate);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        Bitmap frame = Bitmap.createBitmap(Integer.parseInt(size[0].trim()), Integer.parseInt(size[1].trim()), Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addFrame(source, 0, frame);
    }

    /** One ffprobe entry of the file, as plain values one per line. */
    public static String probe(File file, String entries, String stream) throws Exception {
        ProcessBuilder builder = stream == null
                ? new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getAbsolutePath())
                : new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries", entries, "-of", "default=nw=1:nk=1", file.getAbsolutePath());
        Process process = builder.redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        if (process.waitFor() != 0) throw new IOException("ffprobe failed: " + output);
        return output;
    }

    /** The duration of a real media file in seconds, read by ffprobe. */
    public static double durationSeconds(File file) throws Exception {
        return Double.parseDouble(probe(file, "format=duration", null));
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) throw new IOException(String.join(" ", command) + ": " + output);
    }
}

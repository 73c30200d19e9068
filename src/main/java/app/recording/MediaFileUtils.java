package app.recording;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import logging.Logger;

/**
 * File copies for SaveVideoTask's worker threads. Each returns false instead of throwing, and stops early,
 * deleting the partial copy, when its thread is interrupted.
 */
public class MediaFileUtils {

    private MediaFileUtils() {
    }

    /**
     * Copies the content behind a URI (content or file) into dst.
     */
    public static boolean copyUriToFile(Context context, Uri uri, File dst) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return false;
            }
            return copyStream(in, dst);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Copy of " + uri + " failed");
            dst.delete();
            return false;
        }
    }

    public static boolean copyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src)) {
            return copyStream(in, dst);
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Copy of " + src + " failed");
            dst.delete();
            return false;
        }
    }

    private static boolean copyStream(InputStream in, File dst) throws IOException {
        boolean complete = false;
        try (OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                // Checked without clearing the flag, so the caller still sees the interrupt.
                if (Thread.currentThread().isInterrupted()) {
                    return false;
                }
                out.write(buffer, 0, len);
            }
            complete = true;
        } finally {
            if (!complete) {
                dst.delete();
            }
        }
        return true;
    }
}

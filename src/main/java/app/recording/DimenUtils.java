package app.recording;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Small view, size and file helpers shared by the overlays, the intro and the player.
 */
public final class DimenUtils {

    private DimenUtils() {
    }

    /** Makes the view a square of the given size in pixels. */
    public static void setSize(View view, int px) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = px;
        params.height = px;
        view.setLayoutParams(params);
    }

    /** Makes the view visible and fades it to the given alpha. */
    public static void showWithAlpha(View view, float alpha) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(alpha).start();
    }

    public static void show(View view) {
        showWithAlpha(view, 1f);
    }

    /** The full size of the default display, system bars included. */
    public static Size getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return new Size(size.x, size.y);
    }

    /** The media duration of the file in ms; 0 when it can't be read. */
    public static long getDuration(Context context, File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0L : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /** A content URI of this app's file provider for a file path, which the player and other apps can read. */
    public static Uri getUriForPath(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    /** Offers the apps that view video for the given URI. */
    public static void openWith(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}

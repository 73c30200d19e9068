package app.recording;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.drabevan.screen.models.RecordedVideoItem;

import java.io.File;
import java.util.List;

import logging.Logger;

/**
 * Resolves the RecordedVideoItem behind a player URI off the main thread: a file URI or plain path, this app's
 * file-provider URI (both local files), or a media-store content URI. The callback runs on the main thread, with
 * null when nothing could be resolved, and not at all once the loader was interrupted.
 */
public class VideoLoader extends Thread {

    public interface Callback {
        void onLoaded(RecordedVideoItem item);
    }

    private static final String FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    private final Uri uri;
    private final Context context;
    private final Callback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    public VideoLoader(Uri uri, Context context, Callback callback) {
        super("VideoLoader");
        this.uri = uri;
        // Only the application context is kept, since the thread may outlive the screen.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void interrupt() {
        cancelled = true;
        super.interrupt();
    }

    @Override
    public void run() {
        RecordedVideoItem item = null;
        try {
            item = resolve();
        } catch (Exception e) {
            if (!cancelled) {
                Logger.error(e, "Could not resolve " + uri);
            }
        }
        if (cancelled) {
            return;
        }
        final RecordedVideoItem result = item;
        handler.post(() -> {
            if (!cancelled) {
                callback.onLoaded(result);
            }
        });
    }

    private RecordedVideoItem resolve() throws Exception {
        String scheme = uri.getScheme();
        if (scheme == null) {
            // A plain path, taken whole: a '#' or '?' in a file name is no URI part here.
            return fromFile(new File(uri.toString()));
        }
        if ("file".equals(scheme)) {
            return fromFile(new File(uri.getPath()));
        }
        if (!"content".equals(scheme)) {
            return null;
        }
        String authority = uri.getAuthority();
        if (authority != null && authority.equals(context.getPackageName() + ".fileprovider")) {
            File file = fileOfProviderUri(authority);
            return file == null ? null : fromFile(file);
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return new RecordedVideoItem(cursor.getString(0), uri.toString(), false);
            }
        }
        return null;
    }

    private static RecordedVideoItem fromFile(File file) {
        return file.isFile() ? new RecordedVideoItem(file.getName(), file.getAbsolutePath(), true) : null;
    }

    /**
     * Maps a URI of this app's FileProvider back to its file: the first path segment names a root of the
     * provider's paths file, the rest is the path below that root.
     */
    private File fileOfProviderUri(String authority) throws Exception {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            return null;
        }
        try (XmlResourceParser parser = info.loadXmlMetaData(pm, FILE_PROVIDER_PATHS)) {
            if (parser == null) {
                return null;
            }
            int type;
            while ((type = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (type != XmlResourceParser.START_TAG
                        || !segments.get(0).equals(parser.getAttributeValue(null, "name"))) {
                    continue;
                }
                File base = rootOf(parser.getName());
                if (base == null) {
                    return null;
                }
                String path = parser.getAttributeValue(null, "path");
                File root = (path == null ? base : new File(base, path)).getCanonicalFile();
                File file = new File(root, TextUtils.join("/", segments.subList(1, segments.size()))).getCanonicalFile();
                // Like the provider itself, nothing outside the root is handed out.
                return file.getPath().startsWith(root.getPath()) ? file : null;
            }
        }
        return null;
    }

    private File rootOf(String tag) {
        switch (tag) {
            case "root-path":
                return new File("/");
            case "files-path":
                return context.getFilesDir();
            case "cache-path":
                return context.getCacheDir();
            case "external-path":
                return Environment.getExternalStorageDirectory();
            case "external-files-path":
                return context.getExternalFilesDir(null);
            case "external-cache-path":
                return context.getExternalCacheDir();
            default:
                return null;
        }
    }
}

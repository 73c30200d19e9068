/*
 * Static helpers that act on one recorded video: confirm and delete it, open the edit dialog,
 * rename it through a dialog, and share it. Each item is either a local file, handled through
 * java.io.File, or a content Uri string, handled through the content resolver on Android Q and
 * later. When the media store refuses a write with a RecoverableSecurityException, the user's
 * consent prompt is launched from the activity, with request code 1005 for delete or 1004 for
 * rename, so the result reaches that activity. Callbacks may be null.
 */
package app.recording;

import android.app.RecoverableSecurityException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.fragments.VideoActionListener;

import com.drabevan.screen.R;
import com.drabevan.screen.fragments.EditVideoDialog;
import com.drabevan.screen.models.RecordedVideoItem;

import java.io.File;

/**
 * Shared actions for recorded video items: delete, edit, rename, share.
 */
public class RecordingActions {

    public interface DeleteCallback {
        void onDeleted(RecordedVideoItem item);
    }

    public interface RenameCallback {
        void onRenamed(RecordedVideoItem item);
        void onPermissionRequired(String pendingTitle);
    }

    /**
     * Show a confirmation dialog and delete a recorded video.
     */
    public static void confirmDelete(final AppCompatActivity activity,
                                      final RecordedVideoItem item,
                                      final DeleteCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.delete))
                .setMessage(activity.getString(R.string.delete_this_recording))
                .setNegativeButton(activity.getString(R.string.cancel_button), null)
                .setPositiveButton(activity.getString(R.string.delete), (dialog, which) -> {
                    // Runs only after the user taps the positive button; cancelling dismisses the
                    // dialog without touching the item.
                    delete(activity, item, callback);
                })
                .show();
    }

    public static void delete(AppCompatActivity activity, RecordedVideoItem item, DeleteCallback callback) {
        // A local item is removed straight from disk, and the callback runs after the attempt
        // whether or not a file was there.
        if (item.isLocalFile()) {
            File file = new File(item.getPath());
            if (file.exists()) {
                file.delete();
            }
            if (callback != null) callback.onDeleted(item);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    // For a content Uri the resolver does the delete, and the callback is reached
                    // only if that call returns without throwing.
                    activity.getContentResolver().delete(Uri.parse(item.getPath()), null, null);
                    if (callback != null) callback.onDeleted(item);
                } catch (Exception e) {
                    // Other exceptions are dropped with no callback. A
                    // RecoverableSecurityException carries the system prompt that asks the user to
                    // allow the change, and the item is not reported deleted.
                    if (e instanceof RecoverableSecurityException) {
                        RecoverableSecurityException rse = (RecoverableSecurityException) e;
                        IntentSender sender = rse.getUserAction().getActionIntent().getIntentSender();
                        try {
                            activity.startIntentSenderForResult(sender, 1005, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Show the edit dialog.
     */
    public static void showEditDialog(final AppCompatActivity activity,
                                       final RecordedVideoItem item,
                                       final VideoActionListener listener) {
        EditVideoDialog.newInstance(item)
                .setListener(listener)
                .show(activity.getSupportFragmentManager(), "tag_edit_video_dialog");
    }

    /**
     * Rename a recorded video, asking for write access when the media store requires it.
     */
    public static void rename(AppCompatActivity activity, RecordedVideoItem item,
                               String newFullName, RenameCallback callback) {
        if (item.isLocalFile()) {
            File src = new File(item.getPath());
            // The new name must carry the extension; the file stays in its current folder. A name
            // that another file has, or a failed rename, leaves the item and both files alone.
            File dst = new File(src.getParentFile(), newFullName);
            if (dst.exists() || !src.renameTo(dst)) return;
            item.setName(newFullName);
            item.setPath(dst.getAbsolutePath());
            if (callback != null) callback.onRenamed(item);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    ContentValues values = new ContentValues();
                    // In the media store only the display-name column changes, so the item's path,
                    // the content Uri, stays the same, unlike the local case where setPath moves
                    // to the new file.
                    values.put("_display_name", newFullName);
                    activity.getContentResolver().update(Uri.parse(item.getPath()), values, null, null);
                    item.setName(newFullName);
                    if (callback != null) callback.onRenamed(item);
                } catch (Exception e) {
                    if (e instanceof RecoverableSecurityException) {
                        RecoverableSecurityException rse = (RecoverableSecurityException) e;
                        IntentSender sender = rse.getUserAction().getActionIntent().getIntentSender();
                        try {
                            // The pending title goes to the callback before the prompt opens,
                            // because the item keeps its old name in this path.
                            if (callback != null) callback.onPermissionRequired(newFullName);
                            activity.startIntentSenderForResult(sender, 1004, null, 0, 0, 0, null);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Show the rename dialog and rename the video to the entered name, keeping its extension.
     */
    public static void showRenameDialog(final AppCompatActivity activity,
                                         final RecordedVideoItem item,
                                         final RenameCallback callback) {
        String title = item.getName();
        final String ext;
        // The name splits at its first dot, and everything after it is kept as the extension:
        // "clip.final.mp4" shows "clip" for editing and keeps ".final.mp4", while a name with no
        // dot keeps no extension.
        if (title.contains(".")) {
            String[] parts = title.split("\\.", 2);
            title = parts[0];
            ext = "." + parts[1];
        } else {
            ext = "";
        }
        // The edit field gets 24 dp of side padding and 8 dp above and below, converted to pixels.
        int verticalPadding = (int) DimenUtils.dpToPx(8.0f);
        int horizontalPadding = (int) DimenUtils.dpToPx(24.0f);
        EditText editText = new EditText(activity);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(title);
        editText.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.rename))
                .setView(editText)
                .setNegativeButton(activity.getString(R.string.cancel_button), null)
                .setPositiveButton(activity.getString(R.string.rename), (dialog, which) -> {
                    // The entered text is read when the button is tapped and the saved extension
                    // is appended, so typing "trip" for "clip.mp4" asks rename for "trip.mp4".
                    rename(activity, item, editText.getText().toString() + ext, callback);
                })
                .show();
    }

    /**
     * Share a recorded video.
     */
    public static void share(Context context, RecordedVideoItem item) {
        // An item with no shareable Uri is skipped silently. Otherwise a send intent carries the
        // Uri as its stream extra with a generic video type and goes to a chooser titled by the
        // share_via string.
        Uri fileUri = item.getShareUri(context);
        if (fileUri != null) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("video/*");
            intent.putExtra("android.intent.extra.STREAM", fileUri);
            PanelSettings.startChooser(context, intent, R.string.share_via);
        }
    }
}

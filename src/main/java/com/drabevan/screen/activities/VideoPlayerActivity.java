/*
 * Plays one recorded video on a loop and offers share, edit, rename, open-with and delete for it.
 * onCreate turns the path extra into a Uri, builds the ExoPlayer and starts a VideoLoader, which
 * later hands the resolved RecordedVideoItem to onVideoResolved. Every action needs that item and
 * shows an error toast until it has arrived. A launch from a notification carries an action key,
 * which runs half a second after the item resolves. The lifecycle callbacks pause, stop,
 * re-prepare and release the player, and saved state keeps the position and the play flag across
 * recreation. Every exit goes through finishWithResult, and package-level static helpers let
 * ResultListener change the private state.
 */
package com.drabevan.screen.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.drabevan.screen.R;
import com.drabevan.screen.models.RecordedVideoItem;

import app.notification.NotificationHelper;
import app.recording.DimenUtils;
import app.recording.PanelSettings;
import app.recording.RecordingActions;
import app.recording.VideoLoader;
import app.ui.fragments.VideoActionListener;

public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * pausePlayer copies the player's own flag here before it forces a pause, and resumePlayer
     * puts it back. It starts as true, so a fresh open plays at once.
     */
    boolean playWhenReady = true;
    /**
     * Position in milliseconds, used by restorePlayback. Only saved state sets it, so a fresh open
     * starts at 0.
     */
    private long playbackPosition = 0L;
    /**
     * Stays null when the intent has no path, and then no player is built at all.
     * followRenamedFile replaces it after a rename.
     */
    private Uri fileUri = null;
    /**
     * Null until VideoLoader reports back, and null again if loading failed. checkVideoItem guards
     * every action against that.
     */
    private RecordedVideoItem videoItem;
    /**
     * Non-null only for launches from a notification. Once the item resolves, it selects the
     * action that handleNotificationAction runs.
     */
    private String notificationAction = null;
    private VideoLoader loaderThread = null;
    /**
     * Filled by ResultListener when a rename needs permission. An empty value means that result
     * 1004 has nothing to retry.
     */
    private String pendingName = "";
    /**
     * Sent back as "extra_item_is_need_to_be_updated" so that the caller knows to reload. A
     * rename, a delete, or the start of an editor sets it.
     */
    private boolean needsUpdate = false;
    /**
     * Null whenever fileUri was null, so every player helper checks for it. The exception is
     * restorePlayback, which runs only right after the player is built.
     */
    private ExoPlayer player;

    @BindView(R.id.playerView)
    StyledPlayerView playerView;

    @BindView(R.id.tvShare)
    TextView tvShare;
    @BindView(R.id.tvEdit)
    TextView tvEdit;
    @BindView(R.id.tvRename)
    TextView tvRename;
    @BindView(R.id.tvOpenWith)
    TextView tvOpenWith;
    @BindView(R.id.tvDelete)
    TextView tvDelete;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        ButterKnife.bind(this);

        // A null bundle means a fresh start, so the field defaults (play, position 0) stay in
        // effect.
        if (savedInstanceState != null) {
            playWhenReady = savedInstanceState.getBoolean("wasPlayingBeforeResume", true);
            // Bundle.getLong returns 0 when the key is absent, which starts playback from the
            // beginning.
            playbackPosition = savedInstanceState.getLong("videoPositionBeforeResume");
        }

        // Back presses take the same exit path as the other closes, so the result is set or
        // MainActivity is opened before finishing.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishWithResult();
            }
        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            String path = getIntent().getExtras().getString("extra_file_path");
            // A missing or empty path leaves fileUri null. That takes the error branch below and
            // creates no player.
            if (!TextUtils.isEmpty(path)) {
                fileUri = toFileUri(this, path);
            }
            notificationAction = getIntent().getExtras().getString("extra_notification_action_key");
            // A launch from a notification dismisses the notification that started it.
            if (!TextUtils.isEmpty(notificationAction)) {
                NotificationHelper.cancelNotification(this);
            }
        }

        if (fileUri != null) {
            stopLoader();
            // The loader reports through onVideoResolved. A null item there means the file could
            // not be resolved.
            loaderThread = new VideoLoader(fileUri, this, this::onVideoResolved);
            loaderThread.start();

            player = new ExoPlayer.Builder(this).build();
            // REPEAT_MODE_ONE restarts the single video when it ends, so playback loops.
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            playerView.setPlayer(player);
            player.setMediaItem(MediaItem.fromUri(fileUri));
            // This seeks before prepare, so loading starts at the restored position. The onResume
            // that follows applies the saved play flag.
            restorePlayback();
            player.prepare();
        } else {
            // The buttons below are still wired. The actions that need an item refuse it with a
            // toast, and the player helpers do nothing.
            Toast.makeText(this, getString(R.string.error_message_video_play_error), Toast.LENGTH_LONG).show();
        }

        tvShare.setOnClickListener(this::onShareClicked);
        tvEdit.setOnClickListener(this::onEditClicked);
        tvOpenWith.setOnClickListener(this::onOpenWithClicked);
        tvRename.setOnClickListener(this::onRenameClicked);
        tvDelete.setOnClickListener(this::onDeleteClicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released first, then the loader is interrupted, so no callback arrives for
        // a screen that is going away.
        releasePlayer();
        stopLoader();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After stop the player is idle, and this is why resumePlayer calls prepare again.
        stopPlayer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The position is saved only when a player exists. The flag is always saved, and it was
        // last captured by pausePlayer in onPause.
        if (player != null) {
            outState.putLong("videoPositionBeforeResume", player.getCurrentPosition());
        }
        outState.putBoolean("wasPlayingBeforeResume", playWhenReady);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1004 retries a rename after the permission flow. It does so only with a name stored by
        // ResultListener.
        if (requestCode == 1004) {
            if (resultCode == RESULT_OK && !TextUtils.isEmpty(pendingName)) {
                needsUpdate = true;
                RecordingActions.rename(this, videoItem, pendingName, null);
            }
        } else if (requestCode == 1005) {
            // A RESULT_OK for 1005 repeats the delete. Its callback, onItemUpdated, then closes
            // the screen.
            if (resultCode == RESULT_OK) {
                needsUpdate = true;
                RecordingActions.delete(this, videoItem, this::onItemUpdated);
            }
        } else {
            // Request codes other than 1004 and 1005 are passed to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Interrupts the running loader and drops it. A second call does nothing because the field is
     * already null.
     */
    private void stopLoader() {
        if (loaderThread != null) {
            loaderThread.interrupt();
            loaderThread = null;
        }
    }

    /**
     * Callback from delete. It records the item, flags the caller for a reload and closes the
     * screen at once.
     */
    private void onItemUpdated(RecordedVideoItem item) {
        videoItem = item;
        needsUpdate = true;
        finishWithResult();
    }

    private void scheduleNotificationAction() {
        // The half-second delay runs the notification action after onVideoResolved returns, rather
        // than inside it.
        new Handler().postDelayed(this::handleNotificationAction, 500L);
    }

    /**
     * The key must match one of the three action strings exactly, or nothing happens. Any
     * exception thrown by an action is swallowed, so a failed action leaves the screen open.
     */
    private void handleNotificationAction() {
        try {
            if (notificationAction != null) {
                switch (notificationAction) {
                    case "com.drabevan.screen.services.RecorderService.Action_Edit":
                        showEditOptions();
                        break;
                    case "com.drabevan.screen.services.RecorderService.Action_Delete":
                        deleteVideo();
                        break;
                    case "com.drabevan.screen.services.RecorderService.Action_Share":
                        shareVideo();
                        break;
                }
            }
        } catch (Exception ignore) {
        }
    }

    private void shareVideo() {
        if (checkVideoItem()) {
            RecordingActions.share(this, videoItem);
        }
    }

    private void showEditOptions() {
        if (checkVideoItem()) {
            // The player is paused before the dialog appears. The flag it captures lets
            // resumePlayer restore the earlier state later.
            pausePlayer();
            RecordingActions.showEditDialog(this, videoItem, new VideoActionListener() {
                @Override
                public void renameVideo(RecordedVideoItem item, String newName) {
                    // This only updates the stored item and the reload flag. The Uri and the
                    // player are left unchanged here.
                    setVideoItem(VideoPlayerActivity.this, item);
                    setNeedsUpdate(VideoPlayerActivity.this, true);
                }

                // Each editor needs PanelSettings.isPro(), or else shows a premium prompt with
                // that tag.
                @Override
                public void openCrop(RecordedVideoItem item, DialogFragment dialog) {
                    if (PanelSettings.isPro()) {
                        // The dialog is dismissed only while it is resumed, and state loss is
                        // allowed so that dismissing cannot throw after the state was saved.
                        if (dialog.isResumed()) {
                            dialog.dismissAllowingStateLoss();
                        }
                        // The flag is set before the editor starts, so the result reports an
                        // update once the user comes back and leaves.
                        setNeedsUpdate(VideoPlayerActivity.this, true);
                        startActivity(CropVideoActivity.createIntent(VideoPlayerActivity.this, item));
                    } else {
                        PanelSettings.showPremiumOffer(VideoPlayerActivity.this, "crop_video");
                    }
                }

                @Override
                public void openTrim(RecordedVideoItem item, DialogFragment dialog) {
                    // Uses the same pro gate as crop, with the "trim_video" tag for the premium
                    // prompt.
                    if (PanelSettings.isPro()) {
                        if (dialog.isResumed()) {
                            dialog.dismissAllowingStateLoss();
                        }
                        setNeedsUpdate(VideoPlayerActivity.this, true);
                        startActivity(TrimVideoActivity.createIntent(VideoPlayerActivity.this, item));
                    } else {
                        PanelSettings.showPremiumOffer(VideoPlayerActivity.this, "trim_video");
                    }
                }

                @Override
                public void openCompress(RecordedVideoItem item, DialogFragment dialog) {
                    // Uses the same pro gate as crop, with the "compress_video" tag for the
                    // premium prompt.
                    if (PanelSettings.isPro()) {
                        if (dialog.isResumed()) {
                            dialog.dismissAllowingStateLoss();
                        }
                        setNeedsUpdate(VideoPlayerActivity.this, true);
                        startActivity(CompressVideoActivity.createIntent(VideoPlayerActivity.this, item));
                    } else {
                        PanelSettings.showPremiumOffer(VideoPlayerActivity.this, "compress_video");
                    }
                }

                @Override
                public void onVideoClicked(RecordedVideoItem recordedVideoItem) {

                }

            });
        }
    }

    /**
     * With a null item, the load error is shown and any notification action is skipped. With an
     * item and an action key, the action is scheduled. With an item but no key, nothing else
     * happens.
     */
    private void onVideoResolved(RecordedVideoItem item) {
        videoItem = item;
        if (notificationAction != null && item != null) {
            scheduleNotificationAction();
        } else if (item == null) {
            PanelSettings.showLoadError(this);
        }
    }

    private void deleteVideo() {
        if (checkVideoItem()) {
            pausePlayer();
            // The player is paused before the confirmation. A confirmed delete goes to
            // onItemUpdated, which closes the screen.
            RecordingActions.confirmDelete(this, videoItem, this::onItemUpdated);
        }
    }

    private void onShareClicked(View view) {
        shareVideo();
    }

    private void onEditClicked(View view) {
        showEditOptions();
    }

    private void onOpenWithClicked(View view) {
        // Opens the current fileUri, which followRenamedFile keeps up to date after a rename.
        DimenUtils.openWith(this, fileUri);
    }

    private void onRenameClicked(View view) {
        if (checkVideoItem()) {
            pausePlayer();
            // ResultListener takes the rename result, or stores the name for a retry when
            // permission is required.
            RecordingActions.showRenameDialog(this, videoItem, new ResultListener(this));
        }
    }

    private void onDeleteClicked(View view) {
        deleteVideo();
    }

    private void pausePlayer() {
        if (player != null) {
            // The flag is captured before it is cleared. If it were cleared first, a resume would
            // always stay paused.
            playWhenReady = player.getPlayWhenReady();
            player.setPlayWhenReady(false);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    private void resumePlayer() {
        if (player != null) {
            // A player stopped in onStop is idle until it is prepared again.
            player.prepare();
            player.setPlayWhenReady(playWhenReady);
        }
    }

    private void restorePlayback() {
        // Called once in onCreate, between setMediaItem and prepare. It always asks for playback
        // to start.
        player.seekTo(playbackPosition);
        player.setPlayWhenReady(true);
    }

    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Shows the generic error toast and returns false while the item is still unresolved or failed
     * to load.
     */
    private boolean checkVideoItem() {
        if (videoItem == null) {
            Toast.makeText(this, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void finishWithResult() {
        // A notification launch clears the task, so this activity is its root there. In that case
        // MainActivity is opened instead of returning a result. Otherwise the caller receives
        // RESULT_OK with the needsUpdate flag.
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            Intent result = new Intent();
            result.putExtra("extra_item_is_need_to_be_updated", needsUpdate);
            setResult(RESULT_OK, result);
        }
        PanelSettings.onClosed(this);
        finish();
    }

    /**
     * From Q on, toFileUri parses videoPath as a Uri string, so callers must pass a Uri string
     * there. Below Q they pass a file path.
     */
    public static Intent createIntent(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("extra_file_path", videoPath);
        return intent;
    }

    public static Intent createNotificationIntent(Context context, String notificationAction, String videoPath) {
        Intent intent = createIntent(context, videoPath);
        // NEW_TASK together with CLEAR_TASK starts this activity in a fresh task, which makes it
        // that task's root.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("extra_notification_action_key", notificationAction);
        return intent;
    }

    /**
     * Package-level setters, so that ResultListener can change private state.
     */
    static void setPendingName(VideoPlayerActivity activity, String name) {
        activity.pendingName = name;
    }

    static void setVideoItem(VideoPlayerActivity activity, RecordedVideoItem item) {
        activity.videoItem = item;
    }

    /**
     * From Q on, the path is parsed as a URI string. Below Q it is treated as a file path and
     * converted by DimenUtils.
     */
    private static Uri toFileUri(Context context, String path) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Uri.parse(path) : DimenUtils.getUriForPath(context, path);
    }

    /** A renamed file has a new path: open-with and the player follow it. */
    static void followRenamedFile(VideoPlayerActivity activity, RecordedVideoItem item) {
        // Nothing changes for items that are not local files, or when no player exists. The
        // current position is passed to setMediaItem, so playback continues from the same point.
        if (item.isLocalFile() && activity.player != null) {
            String path = item.getPath();
            activity.fileUri = toFileUri(activity, path);
            activity.player.setMediaItem(MediaItem.fromUri(activity.fileUri),
                    activity.player.getCurrentPosition());
            activity.player.prepare();
        }
    }

    static void setNeedsUpdate(VideoPlayerActivity activity, boolean update) {
        activity.needsUpdate = update;
    }

    /**
     * Closes through the same path as a back press.
     */
    static void onBackRequested(VideoPlayerActivity activity) {
        activity.finishWithResult();
    }
}

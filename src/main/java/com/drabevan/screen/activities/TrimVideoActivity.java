/*
 * Lets the user pick a start and end point for a recorded video on a range slider, previews the
 * chosen points in an ExoPlayer, and saves a trimmed copy through the nested task, which builds
 * command-line arguments in ffmpeg syntax. onCreate binds the views, creates the player before
 * preparing it, then reads the metadata that sizes the slider and enables the trim button. Slider
 * values are milliseconds and are mirrored into startMs and endMs. The trim task's callbacks drive
 * and dismiss the progress dialog, and a successful save finishes the activity.
 */
package com.drabevan.screen.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.recording.PanelSettings;
import app.recording.SaveVideoTask;
import app.recording.TimeFormat;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.slider.RangeSlider;
import com.drabevan.screen.R;
import com.drabevan.screen.fragments.ProgressDialog;
import com.drabevan.screen.models.RecordedVideoItem;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class TrimVideoActivity extends  AppCompatActivity implements ProgressDialog.Listener {

    /**
     * Extra key shared by createIntent and getVideoItem.
     */
    private static String videoItemKey = "INTENT_KEY_VIDEO_ITEM";

    /**
     * Set only while a trim is shown as running. The task callbacks and onDestroy dismiss it and
     * set it back to null.
     */
    private ProgressDialog progressDialog;

    private TrimTask trimTask;
    private SimpleExoPlayer player;

    /**
     * Both come from the video metadata and are never zero once loadVideoMetadata succeeds.
     * MediaMetadataRetriever reports the bitrate in bits per second.
     */
    private int bitRate;
    private int duration;
    /**
     * The slider runs from 0 to the metadata duration, which MediaMetadataRetriever reports in
     * milliseconds.
     */
    private int startMs;
    /**
     * Rounded upper slider value. It equals duration until the user moves the right thumb.
     */
    private int endMs;

    static void exitFromBackPress(TrimVideoActivity activity) {
        activity.exitTrimmer();
    }

    /**
     * Static accessors used by the anonymous task callbacks to read and clear the dialog.
     */
    static ProgressDialog getProgressDialog(TrimVideoActivity activity) {
        return activity.progressDialog;
    }

    static void setProgressDialog(TrimVideoActivity activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
    }

    @BindView(R.id.playerView)
    StyledPlayerView mPlayerView;

    @BindView(R.id.progress)
    View mProgress;

    @BindView(R.id.options)
    View mOptions;

    @BindView(R.id.leftEdge)
    TextView mLeftEdge;

    @BindView(R.id.edgesRangeSlider)
    RangeSlider mEdgesRangeSlider;

    @BindView(R.id.rightEdge)
    TextView mRightEdge;

    @BindView(R.id.trimButton)
    View mTrimButton;

    /**
     * onCreate reads the item back with the same key and uses it without a null check, so callers
     * must always supply it.
     */
    public static Intent createIntent(Context context, RecordedVideoItem videoItem) {
        Intent intent = new Intent(context, TrimVideoActivity.class);
        intent.putExtra(videoItemKey, videoItem);
        return intent;
    }

    public static void onEdgesSliderChanged(TrimVideoActivity activity, RangeSlider slider,
            float value, boolean fromUser) {
        activity.applyEdgeChange(slider, value, fromUser);
    }

    private RecordedVideoItem getVideoItem() {
        return getIntent().getParcelableExtra(videoItemKey);
    }

    /**
     * Compares the edges before and after the refresh to find which thumb moved, and seeks the
     * preview there. The start thumb wins when both change. Example: with start 0→1500 and end
     * unchanged, the player seeks to 1500; with only end 10000→8000, it seeks to 8000.
     */
    private void applyEdgeChange(RangeSlider slider, float value, boolean fromUser) {
        int prevStart = startMs;
        int prevEnd = endMs;
        updateEdgeLabels();
        if (prevStart != startMs) {
            player.seekTo(startMs);
        } else  if (prevEnd != endMs) {
            player.seekTo(endMs);
        }
    }

    /**
     * A local file is opened by path, anything else as a content URI. A missing value makes
     * parseInt throw NumberFormatException, so missing metadata, like a zero bitrate or duration,
     * lands in the catch: a toast is shown and the activity finishes.
     */
    private void loadVideoMetadata(RecordedVideoItem videoItem) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (videoItem.isLocalFile()) {
                retriever.setDataSource(videoItem.getPath());
            } else {
                retriever.setDataSource(this, Uri.parse(videoItem.getPath()));
            }
            int newBitRate = Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            int newDuration = Integer.parseInt(
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (newBitRate == 0) {
                throw new IllegalArgumentException("bitRate");
            } else if (newDuration == 0) {
                throw new IllegalArgumentException("duration");
            }
            this.bitRate = newBitRate;
            this.duration = newDuration;
            // The upper bound is raised before the values are set, so the end value newDuration
            // lies inside the slider range.
            mEdgesRangeSlider.setValueTo(newDuration);
            mEdgesRangeSlider.setValues(0f, (float) newDuration);
            updateEdgeLabels();
            // The options panel and the trim button become usable only after the metadata has been
            // read successfully.
            mOptions.setVisibility(View.VISIBLE);
            mTrimButton.setEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,
                    getString(R.string.bad_video, e.getMessage()), Toast.LENGTH_LONG)
                    .show();
            this.finish();
        } finally {
            // Release runs on both the success path and the failure path. Errors thrown while
            // releasing are swallowed.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The progress view stays visible until the player listener sees STATE_READY.
     */
    private void preparePlayer(RecordedVideoItem videoItem) {
        mProgress.setVisibility(View.VISIBLE);
        final Uri videoUri = videoItem.isLocalFile() ? Uri.fromFile(new File(videoItem.getPath()))
                : Uri.parse(videoItem.getPath());
        player.setMediaItem(MediaItem.fromUri(videoUri));
        player.prepare();
    }

    /**
     * Shared by the back callback and the up button, so both leave through the same
     * PanelSettings.onClosed call.
     */
    private void exitTrimmer() {
        PanelSettings.onClosed(this);
        finish();
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    private void setupSliderListener() {
        mEdgesRangeSlider.addOnChangeListener((slider, value, fromUser) -> onEdgesSliderChanged(this, slider, value, fromUser));
    }

    /**
     * The built-in controller is turned off, so the preview moves only when applyEdgeChange seeks
     * it. Playback errors surface as a toast.
     */
    private void initPlayer() {
        player = new SimpleExoPlayer.Builder(this).build();
        mPlayerView.setPlayer(player);
        mPlayerView.setUseController(false);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    mProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Toast.makeText(TrimVideoActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * The first slider value is taken as the start and the second as the end, each rounded to
     * whole milliseconds. For example, 1499.6 becomes 1500.
     */
    private void updateEdgeLabels() {
        final List<Float> edges = mEdgesRangeSlider.getValues();
        startMs = Math.round(edges.get(0));
        endMs = Math.round(edges.get(1));
        mLeftEdge.setText(TimeFormat.formatDuration(startMs));
        mRightEdge.setText(TimeFormat.formatDuration(endMs));
    }

    @Override
    public void onCancelled() {
        trimTask.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        ButterKnife.bind(this);
        // The callback is enabled from the start, so a back press always goes through exitTrimmer
        // instead of the default finish.
        getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true /* enabled by default */) {
                    @Override
                    public void handleOnBackPressed() {
                        exitFromBackPress(TrimVideoActivity.this);
                    }
                });
        RecordedVideoItem videoItem = getVideoItem();
        setupActionBar();
        initPlayer();
        preparePlayer(videoItem);
        setupSliderListener();
        loadVideoMetadata(videoItem);
        // Each callback returns early when the activity is finishing or destroyed. Otherwise it
        // dismisses the dialog with state loss allowed, because the callbacks can arrive after
        // state is saved, and then clears the reference so a later click creates a fresh dialog.
        trimTask = new TrimTask(this, videoItem, new SaveVideoTask.TaskCallback() {
            @Override
            public void onProgress(final int progress) {
                if (isFinishing() || isDestroyed() || getProgressDialog(TrimVideoActivity.this) == null) {
                    return;
                }
                getProgressDialog(TrimVideoActivity.this).setProgress(progress);
            }

            @Override
            public void onCancelled() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (getProgressDialog(TrimVideoActivity.this) != null) {
                    getProgressDialog(TrimVideoActivity.this).dismissAllowingStateLoss();
                }
                setProgressDialog(TrimVideoActivity.this, null);
            }

            @Override
            public void onFailed() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (getProgressDialog(TrimVideoActivity.this) != null) {
                    getProgressDialog(TrimVideoActivity.this).dismissAllowingStateLoss();
                }
                setProgressDialog(TrimVideoActivity.this, null);
                Toast.makeText(TrimVideoActivity.this, R.string.trim_error,
                        Toast.LENGTH_LONG).show();

            }

            @Override
            public void onComplete() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if (getProgressDialog(TrimVideoActivity.this) != null) {
                    getProgressDialog(TrimVideoActivity.this).dismissAllowingStateLoss();
                }
                setProgressDialog(TrimVideoActivity.this, null);
                PanelSettings.onVideoSaved(TrimVideoActivity.this, 1000);
                finish();
            }
        });
    }

    /**
     * The player, the task and the dialog are all released or dismissed here. A dismiss failure is
     * ignored so that release still happens.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            try {
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception ignored) {

            }
        }
        progressDialog = null;
        if (trimTask != null) {
            trimTask.release();
        }
        if (player != null) {
            player.release();
        }
        player = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            exitTrimmer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.trimButton)
    void onTrimButtonClick() {
        // Device support is checked before the running check, and a click while a trim is already
        // running is dropped. The dialog receives the selected length: with 2000 to 7000 it gets
        // 5000.
        if (!trimTask.isSupported()) {
            Toast.makeText(this, R.string.not_support_this_device, Toast.LENGTH_LONG).show();
            return;
        }
        if (trimTask != null && trimTask.isRunning()) {
            return;
        }
        progressDialog = ProgressDialog.newInstance(endMs - startMs);
        progressDialog.show(getSupportFragmentManager(), null);
        // trimRange is false only when both edges sit at the full range, 0 and duration, and then
        // the whole file is stream-copied.
        trimTask.startTrim(startMs > 0 || endMs < duration, startMs, endMs, bitRate);
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity. startTrim assigns
     * its fields before calling start, so buildCommand sees the values from the latest click.
     */
    private static class TrimTask extends SaveVideoTask {

        private boolean trimRange;
        private int startMs;
        private int endMs;
        private int bitRate;

        public TrimTask(Context applicationContext, RecordedVideoItem videoItem, TaskCallback taskCallback) {
            super(applicationContext, videoItem, taskCallback);
        }

        public void startTrim(boolean trimRange, int startMs, int endMs, int bitRate) {
            this.trimRange = trimRange;
            this.startMs = startMs;
            this.endMs = endMs;
            this.bitRate = bitRate;
            start();
        }

        @Override
        protected String buildCommand(File file, File tmpFile) {
            StringBuilder command = new StringBuilder();
            command.append("-y ");
            command.append(" -i ");
            command.append("'").append(file.getAbsolutePath()).append("'");
            if (trimRange) {
                command.append(" -ss ");
                command.append(TimeFormat.formatTimeLocalized(Locale.US, startMs, 4));
                command.append(" -to ");
                command.append(TimeFormat.formatTimeLocalized(Locale.US, endMs, 4));
            }

            if (trimRange) {
                command.append(" -b:v ");
                command.append(bitRate / 1000).append("k");
                command.append(" -maxrate ");
                command.append(bitRate / 1000).append("k ");
            }

            if (trimRange) {
                command.append(" -c:v copy -c:a copy -brand mp42 ");
            } else {
                command.append(" -c copy ");
            }

            command.append("'").append(tmpFile.getAbsolutePath()).append("'");

            return command.toString();
        }
    }
}

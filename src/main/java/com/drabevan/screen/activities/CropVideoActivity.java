/*
 * Lets the user pick a rectangle on a recorded video and save a cropped copy. onCreate binds the
 * views and starts ExoPlayer playback of the item. It then reads the video's size, bit rate and
 * duration with MediaMetadataRetriever, and turns the size into a blank bitmap for the crop view.
 * The crop button passes the chosen rectangle and the source bit rate to a CropTask, whose
 * callbacks drive a ProgressDialog and close the screen on success. Cropping depends on
 * loadVideoInfo succeeding first, because that is what fills bitRate and duration and enables the
 * button; onDestroy releases the task and the player.
 */
package com.drabevan.screen.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.isseiaoki.simplecropview.CropImageView;
import com.drabevan.screen.R;
import com.drabevan.screen.fragments.ProgressDialog;
import com.drabevan.screen.models.RecordedVideoItem;

import app.recording.PanelSettings;
import app.recording.SaveVideoTask;

import java.io.File;
import java.util.Locale;

public class CropVideoActivity extends AppCompatActivity implements ProgressDialog.Listener {

    /**
     * Extra key shared by createIntent and getVideoItem; the item travels as a Parcelable extra.
     */
    private static String intentKeyVideoItem = "INTENT_KEY_VIDEO_ITEM";
    @BindView(R.id.playerView)
    PlayerView mPlayerView;
    @BindView(R.id.playerControlView)
    PlayerControlView mPlayerControlView;
    @BindView(R.id.cropView)
    CropImageView mCropView;
    @BindView(R.id.cropButton)
    View mCropButton;
    @BindView(R.id.progress)
    View mProgress;
    private SimpleExoPlayer player;
    /**
     * Source bit rate in bits per second, read from metadata and reused as the target rate of the
     * crop.
     */
    private int bitRate;
    /**
     * Source length in milliseconds, read from metadata and handed to the ProgressDialog when a
     * crop starts.
     */
    private int duration;

    private ProgressDialog progressDialog;

    /**
     * Built once in onCreate and reused for every crop attempt; released in onDestroy.
     */
    private CropTask cropTask;

    public static Intent createIntent(Context context, RecordedVideoItem videoItem) {
        Intent intent = new Intent(context, CropVideoActivity.class);
        intent.putExtra(intentKeyVideoItem, videoItem);
        return intent;
    }

    private RecordedVideoItem getVideoItem() {
        return getIntent().getParcelableExtra(intentKeyVideoItem);
    }

    /**
     * Any failure lands in the catch, which shows the message and finishes the screen, so the crop
     * button is enabled only when all four values are usable. A missing key makes parseInt see
     * null and throw, and a zero width, height, bit rate or duration throws on purpose. The
     * retriever is released in finally on both paths.
     */
    private void loadVideoInfo(RecordedVideoItem videoItem) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (videoItem.isLocalFile()) {
                retriever.setDataSource(videoItem.getPath());
            } else {
                retriever.setDataSource(this, Uri.parse(videoItem.getPath()));
            }
            int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            int durationRaw = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (width == 0) {
                throw new IllegalArgumentException("width");
            }
            if (height == 0) {
                throw new IllegalArgumentException("height");
            }
            if (bitrate == 0) {
                throw new IllegalArgumentException("bitRate");
            }
            if (durationRaw == 0) {
                throw new IllegalArgumentException("duration");
            }

            this.bitRate = bitrate;
            this.duration = durationRaw;

            // The bitmap holds no frame. It only gives the crop view an image of the video's exact
            // size, e.g. 1280x720, so the rectangle from getActualCropRect is measured in those
            // video pixels.
            Bitmap bitmap =
                    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCropView.setImageBitmap(bitmap);
            mCropView.setVisibility(View.VISIBLE);

            mCropButton.setEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.bad_video, ex.getMessage()), Toast.LENGTH_LONG).show();
            finish();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The progress view shown here is hidden by the listener in initPlayer once the player reports
     * STATE_READY. File items are turned into a file URI, while other items already hold a URI
     * string.
     */
    private void startPlayback(RecordedVideoItem videoItem) {
        mProgress.setVisibility(View.VISIBLE);
        Uri uri;
        if (videoItem.isLocalFile()) {
            uri = Uri.fromFile(new File(videoItem.getPath()));
        } else {
            uri = Uri.parse(videoItem.getPath());
        }
        MediaItem mediaItem =
                MediaItem.fromUri(uri);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    /**
     * Used by both the back callback and the up button, so PanelSettings learns of every close
     * before the screen finishes.
     */
    private void closeActivity() {
        PanelSettings.onClosed(this);
        finish();
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * The PlayerView only renders the video because its own controller is off. The separate
     * PlayerControlView drives the same player, and its timeout of 0 keeps it on screen. Playback
     * errors are only toasted, so the screen stays open.
     */
    private void initPlayer() {

        player = new SimpleExoPlayer.Builder(this).build();

        mPlayerView.setPlayer(player);
        mPlayerView.setUseController(false);

        mPlayerControlView.setPlayer(player);
        mPlayerControlView.setShowTimeoutMs(0);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) {
                    mProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Toast.makeText(CropVideoActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onCancelled() {
        // Called when the user cancels from the ProgressDialog; the task then reports back through
        // its own onCancelled callback, which dismisses the dialog.
        cropTask.cancel();
    }

    /**
     * Turns crop settings into the argument string used by SaveVideoTask. startCrop must store the
     * settings before start, because buildCommand reads them.
     */
    private static class CropTask extends SaveVideoTask {

        private boolean cropEnabled;
        private Rect cropRect;
        private int cropBitRate;

        public CropTask(Context context, RecordedVideoItem item, TaskCallback callback) {
            super(context, item, callback);
        }

        public void startCrop(boolean enabled, Rect cropRect, int cropBitRate) {
            this.cropEnabled = enabled;
            this.cropRect = cropRect;
            this.cropBitRate = cropBitRate;
            start();
        }

        @Override
        protected String buildCommand(File input, File output) {
            StringBuilder command = new StringBuilder();

            command.append("-y ");

            command.append(" -i ");
            command.append("'");
            command.append(input.getAbsolutePath());
            command.append("'");

            //put crop parameters like width , height, x and y

            if (cropEnabled) {
                // Locale.US keeps the numbers in ASCII digits whatever the device locale is.
                command.append(String.format(Locale.US, " -filter:v \"crop=%d:%d:%d:%d\" ", cropRect.width(), cropRect.height(), cropRect.left, cropRect.top));
            }

            // put video bitrate

            if (cropEnabled) {
                command.append(" -b:v ");
                // Integer division to kilobits drops the remainder, e.g. 2500999 becomes 2500k;
                // the same value caps the maximum rate.
                command.append(cropBitRate / 1000);
                command.append("k");
                command.append(" -maxrate ");
                command.append(cropBitRate / 1000);
                command.append("k ");
            }

            // put video codec

            if (cropEnabled) {
                command.append(" -c:v mpeg4 -c:a copy -brand mp42 ");
            } else {
                // Without a crop, streams are copied as they are and nothing is re-encoded.
                command.append(" -c copy ");
            }

            command.append("'");
            command.append(output.getAbsolutePath());
            command.append("'");
            return command.toString();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_video);
        ButterKnife.bind(this);

        // Back presses go through closeActivity so PanelSettings is told about the close.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeActivity();

            }
        });
        RecordedVideoItem videoItem = getVideoItem();

        setupActionBar();

        initPlayer();

        // Playback starts before the metadata read; if loadVideoInfo fails it finishes the
        // activity, and onDestroy still releases the player.
        startPlayback(videoItem);
        loadVideoInfo(videoItem);

        // Each callback first checks isFinishing and isDestroyed, so it never touches the dialog
        // or shows a toast while the screen is going away. dismissAllowingStateLoss avoids failing
        // when the activity state has already been saved.
        cropTask = new CropTask(this, videoItem, new SaveVideoTask.TaskCallback() {
            @Override
            public void onProgress(int progress) {
                if (!isFinishing() && !isDestroyed()) {
                    if (progressDialog != null) {
                        progressDialog.setProgress(progress);
                    }
                }
            }

            @Override
            public void onCancelled() {
                if (!isFinishing() && !isDestroyed()) {
                    if (progressDialog != null) {
                        progressDialog.dismissAllowingStateLoss();
                    }
                    progressDialog = null;
                }
            }

            @Override
            public void onFailed() {
                if (!isFinishing() && !isDestroyed()) {
                    if (progressDialog != null) {
                        progressDialog.dismissAllowingStateLoss();
                    }
                    progressDialog = null;
                    Toast.makeText(CropVideoActivity.this, R.string.crop_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onComplete() {
                if (!isFinishing() && !isDestroyed()) {
                    if (progressDialog != null) {
                        progressDialog.dismissAllowingStateLoss();
                    }
                    progressDialog = null;
                    // A successful save is reported to PanelSettings before the screen finishes.
                    PanelSettings.onVideoSaved(CropVideoActivity.this, 1000);
                    finish();
                }
            }
        });


    }

    @OnClick(R.id.cropButton)
    void onCropButtonClick() {
        if (cropTask.isSupported()) {
            if (cropTask != null && cropTask.isRunning()) {
                return;
            }

            progressDialog = ProgressDialog.newInstance(duration);
            progressDialog.show(getSupportFragmentManager(), null);

            RectF rect = mCropView.getActualCropRect();
            cropTask.startCrop(true, new Rect(Math.round(rect.left),
                    Math.round(rect.top), Math.round(rect.right),
                    Math.round(rect.bottom)), bitRate);
        } else {
            Toast.makeText(this, R.string.not_support_this_device, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any error from dismissing is ignored, so the task and the player below are still
        // released.
        if (progressDialog != null) {
            try {
                progressDialog.dismissAllowingStateLoss();
            } catch (Exception ignore) {
            }
        }
        progressDialog = null;
        if (cropTask != null) {
            cropTask.release();
        }
        if (player != null) {
            player.release();
        }
        player = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's up arrow behaves the same as back.
        if (itemId == android.R.id.home) {
            closeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Lets the user re-encode a recorded video at a smaller width or a lower bit rate while it plays
 * in an ExoPlayer preview. onCreate builds the player, starts playback and reads the source's
 * width, height, bit rate and duration, then creates a VideoCompressor whose callbacks drive a
 * ProgressDialog. Each slider change calls updateOutputValues, which turns the two slider
 * positions into the outputWidth, outputHeight and outputBitRate fields. A click on the compress
 * button passes those fields to VideoCompressor.startCompression, which builds an ffmpeg-style
 * argument string. The compressor and the player are released in onDestroy.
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

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.slider.Slider;
import com.drabevan.screen.R;
import com.drabevan.screen.fragments.ProgressDialog;
import com.drabevan.screen.models.RecordedVideoItem;

import app.recording.SaveVideoTask;
import app.recording.PanelSettings;

import java.io.File;

public class CompressVideoActivity extends AppCompatActivity implements ProgressDialog.Listener {

    /**
     * Both sliders' positions are divided by sliderRange, so a position of sliderRange gives the
     * source's own width or bit rate; minResolution is the width in pixels and minBitRate the bits
     * per second that position 0 gives.
     */
    private static int sliderRange = 200;
    private static int minResolution = 100;
    private static int minBitRate = 200000;

    @BindView(R.id.playerView)
    StyledPlayerView mPlayerView;

    @BindView(R.id.progress)
    View mProgress;

    @BindView(R.id.options)
    View mOptions;

    @BindView(R.id.compressButton)
    View mCompressButton;

    @BindView(R.id.resolutionSlider)
    Slider mResolutionSlider;

    @BindView(R.id.resolutionValue)
    TextView mResolutionValue;

    @BindView(R.id.bitRateSlider)
    Slider mBitRateSlider;

    @BindView(R.id.bitRateValue)
    TextView mBitRateValue;

    private SimpleExoPlayer player;
    private ProgressDialog progressDialog;
    private VideoCompressor compressor;

    /**
     * The video* fields hold the source metadata set by readVideoMetadata; the output* fields are
     * recomputed on each slider change and read when compression starts.
     */
    private int videoWidth;
    private int videoBitRate;
    private int videoDuration;
    private double aspectRatio;
    private int outputWidth;
    private int outputHeight;
    private int outputBitRate;

    public static Intent createIntent(Context context, RecordedVideoItem item) {
        Intent intent = new Intent(context, CompressVideoActivity.class);
        intent.putExtra("INTENT_KEY_VIDEO_ITEM", item);
        return intent;
    }

    private RecordedVideoItem getVideoItem() {
        return getIntent().getParcelableExtra("INTENT_KEY_VIDEO_ITEM");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_video);
        ButterKnife.bind(this);

        // Back presses and the action bar's up button both go through exitActivity, so
        // PanelSettings.onClosed runs before the activity finishes.
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                exitActivity();
            }
        });

        final RecordedVideoItem item = getVideoItem();
        setupActionBar();
        // The player must exist before startPlayback uses it; readVideoMetadata runs last so that
        // its first updateOutputValues call reads sliders whose listeners are already attached.
        setupPlayer();
        startPlayback(item);
        setupSliders();
        readVideoMetadata(item);

        compressor = new VideoCompressor(this, item, new SaveVideoTask.TaskCallback() {
            @Override
            public void onProgress(int progress) {
                // Each callback checks isFinishing and isDestroyed first, so that dialogs and
                // toasts are not touched once the activity is being torn down.
                if(!isFinishing() && !isDestroyed()) {
                    if (progressDialog != null) progressDialog.setProgress(progress);
                }
            }

            @Override
            public void onCancelled() {
                if(!isFinishing() && !isDestroyed()){
                    if(progressDialog != null) progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                }
            }

            @Override
            public void onFailed() {
                if(!isFinishing() && !isDestroyed()){
                    if(progressDialog != null) progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                    Toast.makeText(CompressVideoActivity.this, R.string.compress_error, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onComplete() {
                if(!isFinishing() && !isDestroyed()) {
                    if (progressDialog != null) progressDialog.dismissAllowingStateLoss();
                    progressDialog = null;
                    // Only a successful run reports the save to PanelSettings and closes the
                    // screen; a failure keeps the user here with a toast.
                    PanelSettings.onVideoSaved(CompressVideoActivity.this, 1000);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(progressDialog != null) {
            // Errors from dismissing the dialog are swallowed so that the compressor and the
            // player are still released.
            try {
                progressDialog.dismissAllowingStateLoss();
            }catch (Exception ex){}
        }
        progressDialog = null;

        if(compressor != null){
            compressor.release();
        }

        if(player != null) player.release();
        player = null;
    }

    private void readVideoMetadata(RecordedVideoItem item){
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            if (item.isLocalFile()) {
                mediaMetadataRetriever.setDataSource(item.getPath());
            } else {
                mediaMetadataRetriever.setDataSource(this, Uri.parse(item.getPath()));
            }

            // extractMetadata can return null for a missing key, and Integer.parseInt then throws;
            // that error and the zero checks below all end in the catch, which shows the message
            // and finishes the activity.
            int width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int bitRate = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            int duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (width == 0) throw new IllegalArgumentException("width");
            if (height == 0) throw new IllegalArgumentException("height");
            if (bitRate == 0) throw new IllegalArgumentException("bitRate");
            if (duration == 0) throw new IllegalArgumentException("duration");
            videoWidth = width;
            // Kept as a double so that updateOutputValues can derive the height from any chosen
            // width, e.g. 1080 / 1920 = 0.5625.
            aspectRatio = ((double) width) / ((double) height);
            videoBitRate = bitRate;
            videoDuration = duration;

            updateOutputValues();

            // The options and the compress button are made visible and enabled only here, once the
            // metadata is known to be usable.
            mOptions.setVisibility(View.VISIBLE);
            mCompressButton.setEnabled(true);
        }catch (Exception ex){
            ex.printStackTrace();
            Toast.makeText(this, getString(R.string.bad_video, ex.getMessage()), Toast.LENGTH_LONG).show();
            finish();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void startPlayback(RecordedVideoItem item){
        // The spinner stays until the player listener sees STATE_READY.
        mProgress.setVisibility(View.VISIBLE);
        MediaItem mediaItem;
        if(item.isLocalFile()){
            mediaItem = MediaItem.fromUri(Uri.fromFile(new File(item.getPath())));
        }else {
            mediaItem = MediaItem.fromUri(Uri.parse(item.getPath()));
        }
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    private void exitActivity(){
        PanelSettings.onClosed(this);
        finish();
    }

    private void setupActionBar(){
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupSliders(){
        mResolutionSlider.addOnChangeListener(this::applyResolutionSlider);
        mBitRateSlider.addOnChangeListener(this::applyBitRateSlider);
    }

    private void setupPlayer(){
        player = new SimpleExoPlayer.Builder(this).build();
        mPlayerView.setPlayer(player);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if(state == Player.STATE_READY){
                    mProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Toast.makeText(CompressVideoActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void applyBitRateSlider(Slider slider, float value, boolean fromUser) {
        updateOutputValues();
    }

    private void applyResolutionSlider(Slider slider, float value, boolean fromUser){
        updateOutputValues();
    }

    /**
     * Maps the slider position linearly onto minResolution..videoWidth and
     * minBitRate..videoBitRate. Example: videoWidth 1080, aspectRatio 0.5625, position 100 gives
     * width round(100 + 980 * 100 / 200) = 590 and height round(590 / 0.5625) = 1049, which is
     * odd. The loop then tries 592, which gives 1052, so the output is 592x1052.
     */
    private void updateOutputValues(){
        int resolutionIndex = Math.round(mResolutionSlider.getValue());
        int width = (int)Math.round(minResolution + ((double)videoWidth - minResolution) * (double)resolutionIndex / sliderRange);
        // Rounding the width up to an even number comes first; the search below then aims for an
        // even height too.
        if(width % 2 != 0) width+=1;
        int height = (int)Math.round(width / aspectRatio);
        if(height % 2 != 0){
            // look for a nearby width whose height is even
            for(int i=1; i<=5; i++){
                int fixWidth = width + i * 2;
                height = (int)Math.round(fixWidth / aspectRatio);
                if(height % 2 == 0){
                    width = fixWidth;
                    break;
                }
                fixWidth = width - i * 2;
                height = (int)Math.round(fixWidth / aspectRatio);
                if(height % 2 == 0){
                    width = fixWidth;
                    break;
                }
            }
        }
        outputWidth = width;
        outputHeight = height;
        mResolutionValue.setText(getString(R.string.resolution_value, width, height));

        int bitRateIndex = Math.round(mBitRateSlider.getValue());
        // Example: videoBitRate 8000000 and position 50 give 200000 + 7800000 * 50 / 200 = 2150000
        // bits per second.
        int bitRate = (int)Math.round(minBitRate + ((double)videoBitRate - minBitRate) * (double)bitRateIndex / sliderRange);
        outputBitRate = bitRate;
        // The label divides by 1024 twice, so 2150000 is shown as about 2.05, while buildCommand
        // divides by 1000 to get 2150k.
        double megabits = ((double)bitRate) / 1024.0 / 1024.0;
        mBitRateValue.setText(getString(R.string.bit_rate_value, megabits));
    }

    @Override
    public void onCancelled() {
        compressor.cancel();
    }

    @OnClick(R.id.compressButton)
    void onCompressButtonClick(){
        if(!compressor.isSupported()){
            Toast.makeText(this, R.string.not_support_this_device, Toast.LENGTH_LONG).show();
            return;
        }
        if(compressor != null && compressor.isRunning()) return;
        // The preview is paused before encoding starts; the dialog is given the duration in
        // milliseconds read from the metadata.
        player.pause();
        progressDialog = ProgressDialog.newInstance(videoDuration);
        progressDialog.show(getSupportFragmentManager(), null);
        // Each flag is false when the slider is at its top position, because the output then
        // equals the source value; with both false, buildCommand copies the streams without
        // re-encoding.
        compressor.startCompression(outputWidth != videoWidth, outputWidth, outputHeight, outputBitRate != videoBitRate, outputBitRate);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            exitActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the chosen output settings until start() runs the inherited task, which asks
     * buildCommand for its arguments.
     */
    private static class VideoCompressor extends SaveVideoTask {

        private boolean resize;
        private int width;
        private int height;
        private boolean setBitRate;
        private int bitRate;

        public VideoCompressor(Context context, RecordedVideoItem item, TaskCallback callback) {
            super(context, item, callback);
        }

        public void startCompression(boolean resize, int width, int height, boolean setBitRate, int bitRate){
            this.resize = resize;
            this.width = width;
            this.height = height;
            this.setBitRate = setBitRate;
            this.bitRate = bitRate;
            start();
        }

        @Override
        protected String buildCommand(File inFile, File outFile) {
            StringBuilder builder = new StringBuilder();
            builder.append("-y ");
            builder.append(" -i ");
            builder.append("'").append(inFile.getAbsolutePath()).append("'");
            if(resize){
                builder.append(" -s ").append(width).append("x").append(height);
            }
            if(resize || setBitRate){
                // bitRate is in bits per second and the integer division gives kilobits, e.g.
                // 2150000 becomes 2150k; the same value is used for -maxrate so that the rate is
                // capped at the target.
                builder.append(" -b:v ").append(bitRate/1000).append("k");
                builder.append(" -maxrate ").append(bitRate/1000).append("k ");
            }
            if(resize || setBitRate){
                // Once the video is resized or its rate is changed it must be re-encoded; the
                // audio stream is still copied unchanged.
                builder.append(" -c:v mpeg4 -c:a copy -brand mp42 ");
            }else {
                builder.append(" -c copy ");
            }
            return builder.append("'").append(outFile.getAbsolutePath()).append("'").toString();
        }

    }
}

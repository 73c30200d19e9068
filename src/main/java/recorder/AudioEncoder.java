package recorder;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.recording.VideoParams;

import logging.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC audio of what the other apps play: the projection's playback capture (API 29 and up, needs
 * RECORD_AUDIO) read as 16-bit mono PCM and encoded on the encoder's own thread.
 */
@RequiresApi(api = Build.VERSION_CODES.Q)
public class AudioEncoder extends MediaMuxerWrapper.MediaEncoder {

    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int CHANNEL_COUNT = 1;
    private static final int BYTES_PER_FRAME = 2 * CHANNEL_COUNT;
    /** One AAC frame of samples is read and queued at a time. */
    private static final int SAMPLES_PER_CHUNK = 1024;
    /** A chunk time this far from the running sample count restarts the count from the clock. */
    private static final long MAX_DRIFT_US = 50000L;

    private final VideoParams params;
    private AudioRecord audioRecord;
    private volatile boolean endRequested;
    private long nextTimeUs = -1L;

    @SuppressLint("MissingPermission")
    public AudioEncoder(MediaMuxerWrapper muxer, VideoParams params, MediaProjection projection) throws IOException {
        super(muxer, MediaCodec.createEncoderByType(MIME_TYPE));
        this.params = params;

        final AudioPlaybackCaptureConfiguration config = new AudioPlaybackCaptureConfiguration.Builder(projection)
                .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                .addMatchingUsage(AudioAttributes.USAGE_GAME)
                .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                .build();
        final AudioFormat format = new AudioFormat.Builder()
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setSampleRate(params.audioSampleRate)
                .setChannelMask(AudioFormat.CHANNEL_IN_MONO)
                .build();
        final int minBufferSize = AudioRecord.getMinBufferSize(params.audioSampleRate,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize <= 0) {
            throw new IllegalArgumentException(String.format("Unsupported audio sample rate %s", params.audioSampleRate));
        }
        audioRecord = new AudioRecord.Builder()
                .setAudioFormat(format)
                .setBufferSizeInBytes(Math.max(minBufferSize * 2, SAMPLES_PER_CHUNK * BYTES_PER_FRAME * 4))
                .setAudioPlaybackCaptureConfig(config)
                .build();
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IllegalStateException("Audio playback capture could not be initialized.");
        }
    }

    @Override
    void prepare() {
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, params.audioSampleRate, CHANNEL_COUNT);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, params.audioBitRate);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, SAMPLES_PER_CHUNK * BYTES_PER_FRAME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    @Override
    void start() {
        audioRecord.startRecording();
        super.start();
    }

    @Override
    void run() {
        final ByteBuffer chunk = ByteBuffer.allocateDirect(SAMPLES_PER_CHUNK * BYTES_PER_FRAME);
        while (!endRequested) {
            chunk.clear();
            final int read = audioRecord.read(chunk, chunk.capacity());
            if (read > 0) {
                queueInput(chunk, read, chunkTimeUs(read), 0);
            } else if (read < 0) {
                // An error code, e.g. once the projection is gone: wait for the stop.
                sleepQuietly();
            }
            drain(0L);
        }
        chunk.clear();
        queueInput(chunk, 0, nextTimeUs >= 0 ? nextTimeUs : MediaMuxerWrapper.nowUs(), MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        while (!drain(10000L)) {
            // Keeps draining until the end of the stream comes out.
        }
        Logger.debug("Audio encoder reached the end of its stream.");
    }

    /**
     * Timestamps follow the sample count, so the audio has no jitter, but restart from the clock
     * when the capture has skipped or stalled.
     */
    private long chunkTimeUs(int bytes) {
        final long durationUs = (bytes / BYTES_PER_FRAME) * 1000000L / params.audioSampleRate;
        final long clockTimeUs = MediaMuxerWrapper.nowUs() - durationUs;
        final long timeUs = nextTimeUs >= 0 && Math.abs(clockTimeUs - nextTimeUs) < MAX_DRIFT_US ? nextTimeUs : clockTimeUs;
        nextTimeUs = timeUs + durationUs;
        return timeUs;
    }

    private void queueInput(ByteBuffer chunk, int size, long timeUs, int flags) {
        int index;
        // Waits for a free input buffer, draining the output meanwhile so the codec can go on.
        while ((index = codec.dequeueInputBuffer(10000L)) < 0) {
            drain(0L);
        }
        final ByteBuffer input = codec.getInputBuffer(index);
        input.clear();
        chunk.position(0);
        chunk.limit(size);
        input.put(chunk);
        codec.queueInputBuffer(index, 0, size, timeUs, flags);
    }

    private static void sleepQuietly() {
        try {
            Thread.sleep(10L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    void signalEndOfInput() {
        endRequested = true;
        // Stopping the capture also ends a read that waits for data.
        audioRecord.stop();
    }

    @Override
    void releaseInput() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}

package recorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import androidx.annotation.RequiresApi;

import logging.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the tracks of the internal-audio recording into one mp4, in place of MediaRecorder. The
 * encoders register themselves in their constructors; the muxer starts once every one of them has
 * added its track. Pauses are cut out of the timestamps, so the file plays without a gap.
 */
@RequiresApi(api = Build.VERSION_CODES.Q)
public class MediaMuxerWrapper {

    /** How long stopRecording waits for each encoder to drain to its end of stream. */
    private static final long STOP_TIMEOUT_MS = 3000L;

    private final MediaMuxer muxer;
    private final List<MediaEncoder> encoders = new ArrayList<>();
    /** Pauses as [start, end] in µs of the System.nanoTime clock; an open pause ends at MAX_VALUE. */
    private final List<long[]> pauses = new ArrayList<>();
    private int addedTracks;
    private boolean started;
    private boolean stopping;

    public MediaMuxerWrapper(String outputPath) throws IOException {
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** The clock of the frame and sample timestamps the encoders produce. */
    static long nowUs() {
        return System.nanoTime() / 1000L;
    }

    synchronized void addEncoder(MediaEncoder encoder) {
        encoders.add(encoder);
    }

    public void prepare() throws IOException {
        for (MediaEncoder encoder : encoders) {
            encoder.prepare();
        }
    }

    public void startRecording() {
        for (MediaEncoder encoder : encoders) {
            encoder.start();
        }
    }

    public synchronized void pauseRecording() {
        if (isPaused()) {
            return;
        }
        pauses.add(new long[]{nowUs(), Long.MAX_VALUE});
    }

    public void resumeRecording() {
        synchronized (this) {
            if (!isPaused()) {
                return;
            }
            pauses.get(pauses.size() - 1)[1] = nowUs();
        }
        for (MediaEncoder encoder : encoders) {
            encoder.onResume();
        }
    }

    /**
     * Ends every encoder's stream, waits for the rest of their output and closes the file. The
     * projection may already be stopped. Throws when nothing could be written, since the file is
     * then no playable mp4.
     */
    public void stopRecording() {
        synchronized (this) {
            stopping = true;
            notifyAll();
        }
        for (MediaEncoder encoder : encoders) {
            try {
                encoder.signalEndOfStream();
            } catch (Exception e) {
                Logger.error(e, "Error while ending an encoder's stream.");
            }
        }
        for (MediaEncoder encoder : encoders) {
            encoder.awaitEnd(STOP_TIMEOUT_MS);
        }
        for (MediaEncoder encoder : encoders) {
            try {
                encoder.release();
            } catch (Exception e) {
                Logger.error(e, "Error while releasing an encoder.");
            }
        }
        final boolean wasStarted;
        synchronized (this) {
            wasStarted = started;
            try {
                if (started) {
                    muxer.stop();
                }
            } finally {
                started = false;
                muxer.release();
            }
        }
        if (!wasStarted) {
            throw new IllegalStateException("The muxer never started, nothing was recorded.");
        }
    }

    private boolean isPaused() {
        return !pauses.isEmpty() && pauses.get(pauses.size() - 1)[1] == Long.MAX_VALUE;
    }

    /** Adds an encoder's track; the last one to arrive starts the muxer. */
    synchronized int addTrack(MediaFormat format) {
        final int track = muxer.addTrack(format);
        addedTracks++;
        if (addedTracks == encoders.size() && !stopping) {
            muxer.start();
            started = true;
            Logger.debug("Media muxer started with %s tracks.", addedTracks);
            notifyAll();
        }
        return track;
    }

    /** Blocks until the muxer has started, or returns false once the recording stops. */
    synchronized boolean awaitStart() {
        while (!started && !stopping) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return started;
    }

    /**
     * Maps a capture time to the time in the file: every finished pause before it is cut out.
     * Returns -1 for a sample captured while paused.
     */
    synchronized long toRecordingTime(long captureTimeUs) {
        long pausedUs = 0L;
        for (long[] pause : pauses) {
            if (captureTimeUs < pause[0]) {
                break;
            }
            if (captureTimeUs < pause[1]) {
                return -1L;
            }
            pausedUs += pause[1] - pause[0];
        }
        return captureTimeUs - pausedUs;
    }

    synchronized boolean writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!started) {
            return false;
        }
        muxer.writeSampleData(track, data, info);
        return true;
    }

    /**
     * One encoder feeding one track. It registers with the muxer when built, and drains its codec
     * on its own thread from start until the end of its stream.
     */
    abstract static class MediaEncoder {
        protected final MediaMuxerWrapper muxer;
        protected final MediaCodec codec;
        private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        private Thread thread;
        private boolean codecStarted;
        private int track = -1;
        private long lastTimeUs = -1L;

        MediaEncoder(MediaMuxerWrapper muxer, MediaCodec codec) {
            this.muxer = muxer;
            this.codec = codec;
            muxer.addEncoder(this);
        }

        /** Configures the codec and whatever feeds it. */
        abstract void prepare() throws IOException;

        /** The loop of the encoder's thread; it returns after the end of the stream. */
        abstract void run();

        /** Asks the input side to end the stream. */
        abstract void signalEndOfInput();

        /** Releases the input side. */
        abstract void releaseInput();

        void onResume() {
        }

        /** Whether a sample that falls inside the recording goes into the file. */
        boolean accept(MediaCodec.BufferInfo info) {
            return true;
        }

        void start() {
            codec.start();
            codecStarted = true;
            thread = new Thread(this::runSafely, getClass().getSimpleName());
            thread.start();
        }

        private void runSafely() {
            try {
                run();
            } catch (Exception e) {
                // Also reached when stopRecording releases a codec that never reached its end.
                Logger.error(e, "Encoder stopped with an error.");
            }
        }

        final void signalEndOfStream() {
            if (codecStarted) {
                signalEndOfInput();
            }
        }

        final void awaitEnd(long timeoutMs) {
            if (thread == null) {
                return;
            }
            try {
                thread.join(timeoutMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        final void release() {
            try {
                releaseInput();
            } finally {
                try {
                    if (codecStarted) {
                        codec.stop();
                    }
                } finally {
                    codecStarted = false;
                    codec.release();
                }
            }
        }

        /**
         * Moves the codec's finished output into the muxer, waiting up to timeoutUs for each
         * buffer. Returns true once the end of the stream has come out.
         */
        final boolean drain(long timeoutUs) {
            while (true) {
                final int index = codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    return false;
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    // The first frames must not be lost while the other tracks are still missing.
                    muxer.awaitStart();
                } else if (index >= 0) {
                    final ByteBuffer data = codec.getOutputBuffer(index);
                    // The codec config travels in the track format, not as a sample.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        bufferInfo.size = 0;
                    }
                    if (bufferInfo.size > 0 && track >= 0 && data != null) {
                        write(data);
                    }
                    codec.releaseOutputBuffer(index, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return true;
                    }
                }
            }
        }

        private void write(ByteBuffer data) {
            long timeUs = muxer.toRecordingTime(bufferInfo.presentationTimeUs);
            if (timeUs < 0 || !accept(bufferInfo)) {
                return;
            }
            // A track's timestamps must keep increasing.
            if (timeUs <= lastTimeUs) {
                timeUs = lastTimeUs + 1;
            }
            data.position(bufferInfo.offset);
            data.limit(bufferInfo.offset + bufferInfo.size);
            bufferInfo.presentationTimeUs = timeUs;
            if (muxer.writeSampleData(track, data, bufferInfo)) {
                lastTimeUs = timeUs;
            }
        }
    }
}

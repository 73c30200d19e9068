package app.recording;

/**
 * Size, rates and density of one recording, as the recorder and the encoders use them.
 */
public final class VideoParams {
    public final int width;
    public final int height;
    public final int frameRate;
    public final int videoBitRate;
    public final int audioBitRate;
    public final int audioSampleRate;
    public final int density;

    public VideoParams(int width, int height, int frameRate, int videoBitRate, int audioBitRate, int audioSampleRate, int density) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.videoBitRate = videoBitRate;
        this.audioBitRate = audioBitRate;
        this.audioSampleRate = audioSampleRate;
        this.density = density;
    }
}

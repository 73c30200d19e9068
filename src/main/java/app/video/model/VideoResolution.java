/*
 * Immutable width and height pair compared by value: two instances are equal when both sizes
 * match, and the hash uses both, so it can serve as a map or set key.
 */
package app.video.model;

public final class VideoResolution
{
    private final int width;
    private final int height;

    public VideoResolution(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (!(obj instanceof VideoResolution))
        {
            return false;
        }
        VideoResolution other = (VideoResolution) obj;
        if (this.width != other.width)
        {
            return false;
        }
        return this.height == other.height;
    }

    @Override
    public int hashCode()
    {
        // For 1920 by 1080 this gives 1920 * 31 + 1080 = 60600; int overflow wraps and never
        // throws.
        return (this.width * 31) + this.height;
    }

    @Override
    public String toString()
    {
        return "DivVideoResolution(width=" + this.width + ", height=" + this.height + ')';
    }
}

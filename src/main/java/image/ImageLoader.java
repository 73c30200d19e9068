/*
 * Starts loads by URL, as decoded images or raw bytes with an optional timeout, each returning a
 * LoadReference, and reports SVG support.
 */
package image;

public interface ImageLoader {
    LoadReference loadImage(final String url, final ImageCallback callback);
    LoadReference loadImage(final String url, final ImageCallback callback, final int timeout);

    LoadReference loadImageBytes(final String url, final ImageCallback callback);
    LoadReference loadImageBytes(final String url, final ImageCallback callback, final int timeout);

    Boolean hasSvgSupport();
}

/*
 * Static fallbacks for ImageLoader: the timeout variants delegate to the plain calls on the passed
 * loader, and SVG support is reported as false whatever loader is given.
 */
package image;

// Default implementations for ImageLoader; the extra int argument is ignored
public final class ImageLoaderHelper {
    public static LoadReference loadImage(final ImageLoader loader, final String url, final ImageCallback callback, final int timeout) {
        return loader.loadImage(url, callback);
    }

    public static LoadReference loadImageBytes(final ImageLoader loader, final String url, final ImageCallback callback, final int timeout) {
        return loader.loadImageBytes(url, callback);
    }

    public static Boolean isSvgSupported(final ImageLoader loader) {
        return false;
    }
}

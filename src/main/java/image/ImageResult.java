/*
 * Carries one load outcome: the bitmap, optional raw bytes, the source URI and the LoadSource it
 * came from.
 */
package image;

import android.graphics.Bitmap;
import android.net.Uri;

public class ImageResult {
    private final Uri uri;
    private final byte[] bytes;
    private final Bitmap bitmap;
    private final LoadSource source;

    public ImageResult(final Bitmap bitmap, final Uri uri, final LoadSource source) {
        this(bitmap, null, uri, source);
    }

    public ImageResult(final Bitmap bitmap, final byte[] bytes, final Uri uri, final LoadSource source) {
        this.bitmap = bitmap;
        this.uri = uri;
        this.bytes = bytes;
        this.source = source;
    }

    public Bitmap getBitmap() { return bitmap; }
    public byte[] getBytes()  { return bytes; }
    public Uri getUri()        { return uri; }
    public LoadSource getSource() { return source; }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final ImageResult imageResult = (ImageResult) obj;

        // Equality and hashCode use only bitmap, source and URI, so results that differ only in
        // bytes are equal; a null bitmap makes both methods throw NullPointerException.
        if (!bitmap.equals(imageResult.getBitmap())) {
            return false;
        }
        if (source != imageResult.getSource()) {
            return false;
        }

        final Uri compareUri = imageResult.getUri();

        // A null URI equals only another null URI.
        return uri != null ? uri.equals(compareUri) : null == compareUri;
    }

    @Override
    public int hashCode() {
        int result = bitmap.hashCode();

        result = 31 * result + source.hashCode();
        // A null URI hashes as 0, which matches the null handling in equals; source must be
        // non-null here.
        result = 31 * result + (uri != null ? uri.hashCode() : 0);
        return result;
    }
}

/*
 * No-op hooks for image load events; subclasses override only what they need.
 */
package image;

import android.graphics.drawable.PictureDrawable;

public class ImageCallback {
    public void onStart() { }
    public void onSuccess(final ImageResult imageResult) { }
    public void onSvgLoaded(final PictureDrawable pictureDrawable) { }
}

// Stand-in for Google's CameraView (com.google.android.cameraview, a camera device view, not published and not rebuilt here): a plain View that opens no camera.
package com.google.android.cameraview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows no preview. start() and stop() mark the view activated while the camera would run.
 */
public class CameraView extends View {

    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Open the camera and start the preview. */
    public void start() {
        setActivated(true);
    }

    /** Stop the preview and release the camera. */
    public void stop() {
        setActivated(false);
    }
}

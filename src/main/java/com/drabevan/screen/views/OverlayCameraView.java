/*
 * Shows a square live camera preview in its own overlay window and lets the user drag that window
 * by a touch view laid over the preview. The constructor sizes both children to one dimension
 * picked by the zoom flag, then wires the drag listener and starts the camera. createLayoutParams
 * must run before the first touch, because the drag listener and updateLayout both work on the
 * params object it stores. The view must already be added to the given window manager for
 * updateLayout to succeed.
 */
package com.drabevan.screen.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.cameraview.CameraView;
import com.drabevan.screen.R;

import app.recording.WindowParamsFactory;

public class OverlayCameraView extends FrameLayout {

    @BindView(R.id.cameraView)
    CameraView mCameraView;
    @BindView(R.id.touchView)
    View mTouchView;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private float touchX;
    private float touchY;
    private int initialX;
    private int initialY;

    public OverlayCameraView(final Context context,
                             final WindowManager windowManager,
                             final boolean zoom2x) {
        super(context);
        inflate(context, R.layout.overlay_camera, this);
        ButterKnife.bind(this);
        // Both children get the same square size, so the touch view covers exactly the preview it
        // drags.
        final int cameraViewSize = context.getResources().
                getDimensionPixelSize(zoom2x ? R.dimen.camera_view_2x_size : R.dimen.camera_view_size);
        ViewGroup.LayoutParams layoutParams = mCameraView.getLayoutParams();
        layoutParams.width = cameraViewSize;
        layoutParams.height = cameraViewSize;
        mCameraView.setLayoutParams(layoutParams);
        layoutParams = mTouchView.getLayoutParams();
        layoutParams.width = cameraViewSize;
        layoutParams.height = cameraViewSize;
        mTouchView.setLayoutParams(layoutParams);
        this.windowManager = windowManager;
        setupDrag();
    }

    public static OverlayCameraView create(final Context context,
                                           final WindowManager windowManager,
                                           final boolean zoom2x) {
        return new OverlayCameraView(context, windowManager, zoom2x);
    }

    /**
     * The drag code later changes this same instance in place, so the window should be added with
     * it for drags to start from its position.
     */
    public WindowManager.LayoutParams createLayoutParams() {
        layoutParams = WindowParamsFactory.create(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        return layoutParams;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupDrag() {
        // The window is anchored bottom-end, so dragging moves it against the touch delta
        mTouchView.setOnTouchListener((view, event) -> {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used because the view itself moves during the
                    // drag, which would shift view-relative coordinates.
                    initialX = layoutParams.x;
                    initialY = layoutParams.y;
                    touchX = event.getRawX();
                    touchY = event.getRawY();
                    return true;
                case MotionEvent.ACTION_UP:
                    updateLayout();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Example: with x at 100 and the finger moving 60 px right, x becomes 40.
                    // Since x is measured from the right edge, the window follows the finger 60 px
                    // to the right.
                    layoutParams.x = initialX - (int) (event.getRawX() - touchX);
                    layoutParams.y = initialY - (int) (event.getRawY() - touchY);
                    updateLayout();
                    return true;
            }
            return true;
        });
        // A failure to start the camera is only logged, so the overlay is still built, just
        // without a live preview.
        try {
            mCameraView.start();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void stopCamera() {
        mCameraView.stop();
    }

    private void updateLayout() {
        windowManager.updateViewLayout(this, layoutParams);
    }
}

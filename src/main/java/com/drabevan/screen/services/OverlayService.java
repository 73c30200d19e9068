/*
 * Shows a small draggable floating window with a live preview from the camera that
 * findFrontCameraId picks. onCreate adds a RelativeLayout as a system-alert window, stacks a
 * SurfaceView for the preview and a transparent LinearLayout above it for drag touches, then opens
 * the camera. The preview cannot start until a size is chosen, and configurePreview, run from the
 * surfaceChanged callback, chooses it. So the calls go: surfaceChanged, configurePreview
 * (orientation, display, size), then startCameraPreview. The touch listener moves the window by
 * the finger's offset from where the drag began. onDestroy stops the preview, releases the camera
 * and removes the window.
 */
package com.drabevan.screen.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drabevan.screen.utils.DensityUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OverlayService extends Service {

    private RelativeLayout rootLayout;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout touchLayout;
    /**
     * startX/startY hold the window position and touchRawX/touchRawY the screen touch point
     * captured on ACTION_DOWN; each move is measured against these.
     */
    private int startX;
    private int startY;
    private float touchRawX;
    private float touchRawY;

    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private Camera camera = null;
    private boolean previewing = false;
    /**
     * Becomes true once a preview size fitting the surface is applied; startCameraPreview does
     * nothing until then.
     */
    private boolean previewSizeSet = false;

    @Override
    public void onCreate() {
        super.onCreate();

        rootLayout = new RelativeLayout(getApplicationContext());
        // The window is 120 by 140 dp. The flags keep key focus with other windows and pass
        // touches outside this small window through to whatever is behind it.
        layoutParams = new WindowManager.LayoutParams(
                (int) DensityUtils.dpToPx(getApplicationContext(), 120),
                (int) DensityUtils.dpToPx(getApplicationContext(), 140),
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(rootLayout, layoutParams);

        //Add a surface (for the camera preview).
        surfaceView = new SurfaceView(getApplicationContext());
        // The surface is added before touchLayout, so the touch layer draws on top and gets the
        // drag events.
        rootLayout.addView(surfaceView);

        //Add a linearlayout (receives the drag touches).
        touchLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams linlayParms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        rootLayout.addView(touchLayout, linlayParms);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceCallback);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        try {
            // If the camera cannot be opened, the service stops itself rather than showing an
            // empty overlay.
            camera = Camera.open(findFrontCameraId());
            // At this point no preview size has been set, so this call has no effect; the preview
            // really starts from surfaceChanged.
            startCameraPreview();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }

        touchLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = layoutParams.x;
                        startY = layoutParams.y;
                        touchRawX = event.getRawX();
                        touchRawY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        updateOverlayLayout();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Example: the window at x=100 and a finger that went down at rawX 500 and
                        // now sits at 560 give nx=60, so the window moves to x=160.
                        int nx = (int) (event.getRawX() - touchRawX);
                        int ny = (int) (event.getRawY() - touchRawY);
                        layoutParams.x = startX + nx;
                        layoutParams.y = startY + ny;
                        windowManager.updateViewLayout(rootLayout, layoutParams);
                        return true;
                }
                return true;
            }
        });
    }

    /**
     * On release the final position is re-applied with the same params that the last move already
     * set.
     */
    private void updateOverlayLayout() {
        windowManager.updateViewLayout(rootLayout, layoutParams);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The preview is stopped before release only if it was started, and the fields are reset
        // so that no later call touches the released camera.
        if (camera != null) {
            if (previewing) {
                camera.stopPreview();
            }
            camera.release();
        }

        camera = null;
        previewing = false;

        // Removes the overlay window that onCreate added, so it does not stay on screen after the
        // service ends.
        if (rootLayout != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(rootLayout);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the overlay is driven only by starting and
        // stopping the service.
        return null;
    }

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Each size change reconfigures the camera for the new width and height and then tries
            // to start the preview.
            configurePreview(width, height);
            startCameraPreview();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    /**
     * Choose the largest preview resolution within the given bounds.
     *
     * @param maxWidth  Maximum allowed width.
     * @param maxHeight Maximum allowed height.
     * @param parms     Camera parameters.
     * @return Largest fitting size, or null if none fits.
     */
    private Camera.Size chooseBestPreviewSize(int maxWidth, int maxHeight, final Camera.Parameters parms) {
        // Example: bounds 360 by 420 with supported sizes 320x240, 352x288 and 640x480: 640x480 is
        // too large, and 352x288 (area 101376) beats 320x240 (area 76800). With no fitting size
        // the result is null.
        Camera.Size bestSize = null;
        for (final Camera.Size size : parms.getSupportedPreviewSizes()) {
            if (size.width <= maxWidth && size.height <= maxHeight) {
                if (bestSize == null || size.width * size.height > bestSize.width * bestSize.height) {
                    bestSize = size;
                }
            }
        }
        return bestSize;
    }

    /**
     * Set the preview display orientation of the camera from the camera info
     * and the current display rotation.
     */
    public void updateDisplayOrientation() {
        // The display rotation constant is turned into degrees so that it can be combined with the
        // camera's mounting orientation.
        int rotation = 0;
        int cameraId = findFrontCameraId();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;

            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                break;
        }

        int displayOrientation = 0;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 on a display rotated 90 gives (270+90)%360=0,
            // then (360-0)%360=0. A back camera at 90 with rotation 0 gives (90-0+360)%360=90.
            displayOrientation = (cameraInfo.orientation + rotation) % 360;
            displayOrientation = (360 - displayOrientation) % 360;  // compensate the mirror
        } else {  // back-facing
            displayOrientation = (cameraInfo.orientation - rotation + 360) % 360;
        }
        camera.setDisplayOrientation(displayOrientation);
    }

    /**
     * Find the correct ID for Front Camera.
     *
     * @return ID of Camera.
     */
    private int findFrontCameraId() {
        // Looks up the camera API by reflection and walks every camera index. When several cameras
        // face the front, the last one found wins. Any reflection failure is logged and leaves
        // cameraId at its default of 0.
        int cameraId = 0;
        try {
            Class<?> cameraClass = Class.forName("android.hardware.Camera");
            Method getNumberOfCameras = cameraClass.getMethod("getNumberOfCameras");
            int numberOfCameras = getNumberOfCameras != null
                    ? ((Integer) getNumberOfCameras.invoke(null, (Object[]) null)).intValue() : 0;

            Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
            Object cameraInfo = null;
            Field facing = null;
            if (cameraInfoClass != null) {
                cameraInfo = cameraInfoClass.newInstance();
            }
            if (cameraInfo != null) {
                facing = cameraInfo.getClass().getField("facing");
            }
            Method getCameraInfo = cameraClass.getMethod("getCameraInfo", int.class, cameraInfoClass);
            if (getCameraInfo != null && cameraInfoClass != null && facing != null) {
                for (int i = 0; i < numberOfCameras; ++i) {
                    // The same CameraInfo object is refilled for each index before its facing
                    // field is read.
                    getCameraInfo.invoke(null, i, cameraInfo);
                    int facingInt = facing.getInt(cameraInfo);
                    if (facingInt == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        try {
                            Method open = cameraClass.getMethod("open", int.class);
                            if (open != null) {
                                Log.d("TestLedActivity", "Id frontale trovato: " + i);
                                cameraId = i;
                            }
                        } catch (RuntimeException e) {
                            Log.e("TestLedActivity", "Camera failed to open: " + e.getLocalizedMessage());
                        }
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e("TestLedActivity", "ClassNotFoundException" + e.getLocalizedMessage());
        } catch (NoSuchMethodException e) {
            Log.e("TestLedActivity", "NoSuchMethodException" + e.getLocalizedMessage());
        } catch (NoSuchFieldException e) {
            Log.e("TestLedActivity", "NoSuchFieldException" + e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            Log.e("TestLedActivity", "IllegalAccessException" + e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Log.e("TestLedActivity", "InvocationTargetException" + e.getLocalizedMessage());
        } catch (InstantiationException e) {
            Log.e("TestLedActivity", "InstantiationException" + e.getLocalizedMessage());
        } catch (SecurityException e) {
            Log.e("TestLedActivity", "SecurityException" + e.getLocalizedMessage());
        }

        if (camera == null) {
            Log.d("TestLedActivity", "Devo aprire la camera dietro");
            cameraId = 0;
        }
        return cameraId;
    }

    /**
     * Configure the preview associated with a certain Surface.
     *
     * @param width  Width of preview.
     * @param height Height of preview.
     */
    private void configurePreview(final int width, final int height) {
        // Return if there is no camera or no surface.
        if (camera == null || surfaceHolder.getSurface() == null) {
            // Without a camera or a surface there is nothing to configure, and previewSizeSet
            // stays false, so the preview does not start either.
            return;
        }

        // First step is setting the display orientation of the preview.
        updateDisplayOrientation();

        // Then attach the preview display and choose a preview size once.
        try {
            // A failure to attach the surface is shown as a toast, but configuration continues to
            // the size step.
            camera.setPreviewDisplay(surfaceHolder);
        } catch (Throwable t) {
            t.printStackTrace();
            Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
        }

        // The size is chosen only once. If nothing fits the current surface, the flag stays false
        // and a later surfaceChanged tries again with the new dimensions.
        if (!previewSizeSet) {
            final Camera.Parameters parms = camera.getParameters();
            Camera.Size size = chooseBestPreviewSize(width, height, parms);
            if (size != null) {
                parms.setPreviewSize(size.width, size.height);
                camera.setParameters(parms);
                previewSizeSet = true;
            }
        }
    }

    /**
     * Start preview for camera.
     */
    private void startCameraPreview() {
        // Both a chosen size and an open camera are needed; a failure to start the preview stops
        // the service.
        if (previewSizeSet && camera != null) {
            try {
                camera.startPreview();
                previewing = true;
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }
        }
    }


}

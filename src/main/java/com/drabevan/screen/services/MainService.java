/*
 * Runs screen recording as a started service that keeps a floating menu, optional camera overlays
 * and a countdown overlay in the window manager, and drives a ScreenRecorder through start, pause,
 * resume and stop. Start commands and the menu's listener callbacks lead into startRecording,
 * stopRecorder, pauseRecorder and resumeRecorder. The recorder's callback then refreshes the menu,
 * replaces the notification under the shared id and publishes progress through the static state
 * LiveData. A recording begins only after startRecording stores the capture result and the
 * countdown, when the timer preference is on, has finished; restartRecorder uses that result once.
 * Preference changes rebuild the overlays, and the default display turning off stops the
 * recording.
 */
package com.drabevan.screen.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drabevan.screen.activities.GetRecordPermissionActivity;
import com.drabevan.screen.activities.OverlayPermissionActivity;
import com.drabevan.screen.views.OverlayCameraView;
import com.drabevan.screen.views.OverlayCountdownView;
import com.drabevan.screen.views.OverlayMenuView;
import com.drabevan.screen.views.OverlayMenuView.CameraMode;

import recorder.ScreenRecorder;

import app.notification.NotificationHelper;

import recording.OverlayPermissions;
import app.recording.PanelSettings;

/**
 * Serves as the listener for both the menu and the countdown overlay, so overlay buttons and
 * countdown events call straight back into this service.
 */
public final class MainService extends Service implements OverlayMenuView.OverlayMenuListener, OverlayCountdownView.CountdownListener {
    /**
     * Static so screens can observe progress without binding, since onBind returns null.
     * LiveData.setValue is only allowed on the main thread, so any writer added off that thread
     * has to use postValue.
     */
    public static MutableLiveData<RecordingState> state = new MutableLiveData<>(RecordingState.Initial);
    private OverlayCountdownView countdownView = null;
    private OverlayCameraView cameraView;
    private OverlayCameraView selfieCameraView;
    private ScreenRecorder recorder;
    /**
     * Capture result handed from startRecording to restartRecorder; it is cleared right after the
     * recorder is built, so a later restart cannot reuse it.
     */
    private int resultCode;
    private Intent resultData;
    private OverlayMenuView menuView;
    private SharedPreferences preferences;
    private WindowManager windowManager;
    private DisplayManager displayManager;
    /**
     * Set only after addView succeeds, so removeCameraViews asks the window manager to remove only
     * views it actually holds.
     */
    private boolean cameraAttached;
    private boolean selfieCameraAttached;
    private BroadcastReceiver receiver;

    /**
     * Runs for every preference key; the key and the passed preferences are not read, and both the
     * menu controls and overlay visibility are recomputed.
     */
    private void refreshOverlays(SharedPreferences preferences, String key) {
        updateMenuState();
        updateOverlays();
    }

    /**
     * A service cannot show the capture consent dialog itself, so it opens an activity for it;
     * this does not start the recorder.
     */
    private void launchRecordPermission(boolean askForRecording, boolean openFrontCamera) {
        Intent intent = GetRecordPermissionActivity.createIntent(
                this, askForRecording, openFrontCamera);
        intent.putExtra("notification", true);
        intent.putExtra("show_relaunch", false);
        startActivity(intent);
    }

    /**
     * Stops each camera before detaching it and nulls both fields, so getCameraMode reports OFF
     * afterwards; it can be called when no camera is shown.
     */
    private void removeCameraViews() {
        if (cameraView != null) {
            cameraView.stopCamera();
            if (cameraAttached) windowManager.removeView(cameraView);
            cameraAttached = false;
        }
        cameraView = null;

        if (selfieCameraView != null) {
            selfieCameraView.stopCamera();
            if (selfieCameraAttached) windowManager.removeView(selfieCameraView);
            selfieCameraAttached = false;
        }
        selfieCameraView = null;
    }

    /**
     * Removes the countdown only while it has a window token, meaning it is attached; an
     * IllegalArgumentException from the window manager is swallowed.
     */
    private void removeCountdownView() {
        try {
            if (countdownView != null) {
                if (countdownView.getWindowToken() != null) {
                    if (windowManager != null) windowManager.removeView(countdownView);
                }
                countdownView = null;
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Loads the saved video at path as a bitmap through Glide and posts the saved notification
     * under the alternate id, so it sits beside the main notification instead of replacing it.
     */
    private void showVideoThumbnail(final String path) {
        final Context context = getApplicationContext();
        final CustomTarget<Bitmap> listener = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                NotificationCompat.Builder builder = NotificationHelper.createSavedNotification(context, resource, path);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) manager.notify(NotificationHelper.getAlternateNotificationId(), builder.build());
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        };

        Glide.with(context)
                .asBitmap()
                .load(path)
                .into(listener);
    }

    private void registerActionReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Below Android 12 this closes the notification shade after a notification action;
                // from Android 12 that broadcast is restricted, so it is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                if ("com.drabevan.screen.services.RecorderService.Selfie".equals(intent.getAction())) {
                    // Cycle the camera overlay: off -> on -> 2x -> off
                    CameraMode mode;
                    // The current mode is read from which camera field is non-null, so ON_2X and
                    // any other value fall to default and turn the camera off.
                    switch (getCameraMode()) {
                        case OFF:
                            mode = CameraMode.ON;
                            break;
                        case ON:
                            mode = CameraMode.ON_2X;
                            break;
                        default:
                            mode = CameraMode.OFF;
                    }
                    setCameraMode(mode);

                } else if ("com.drabevan.screen.services.RecorderService.Close".equals(intent.getAction())) {
                    onCloseTargetHit();
                }
            }
        };
        // RECEIVER_NOT_EXPORTED keeps other apps from sending these two actions to the service.
        ContextCompat.registerReceiver(this, receiver, createActionFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterActionReceiver() {
        if (receiver != null) unregisterReceiver(receiver);
        receiver = null;
    }

    /**
     * Clearing the existing views first means a switch from ON to ON_2X never leaves two camera
     * overlays; for OFF that clear is the whole job.
     */
    private void applyCameraMode(CameraMode mode) {
        removeCameraViews();
        if (mode != CameraMode.OFF) {
            if (!OverlayPermissions.hasOverlayPermission(this)) {
                // The camera overlay needs the overlay permission, not a screen capture: its own
                // screen asks for it.
                startActivity(new Intent(this, OverlayPermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // The camera stays off here; the mode has to be chosen again once the permission
                // is granted.
                return;
            }
            if (mode == CameraMode.ON) {
                startCamera();
            } else {
                startDoubleSizeCamera();
            }
        }
    }

    /**
     * Builds the double-size camera; if creation or addView throws, the partial view is torn down
     * and the mode reads OFF.
     */
    private void startDoubleSizeCamera() {
        try {
            selfieCameraView = OverlayCameraView.create(this, windowManager, true);
            windowManager.addView(selfieCameraView, selfieCameraView.createLayoutParams());
            selfieCameraAttached = true;
        } catch (Exception e) {
            removeCameraViews();
        }
    }

    /**
     * Same as the double-size path with the normal size; a failure leaves both camera fields null.
     */
    private void startCamera() {
        try {
            cameraView = OverlayCameraView.create(this, windowManager, false);
            windowManager.addView(cameraView, cameraView.createLayoutParams());
            cameraAttached = true;
        } catch (Exception e) {
            removeCameraViews();
        }
    }

    /**
     * Destroys any previous recorder and re-enters the foreground before the new recorder starts,
     * keeping the service in the media-projection foreground state while capture begins.
     */
    private void restartRecorder() {
        if (recorder != null) recorder.onDestroy();
        startForegroundNotification();

        recorder = new ScreenRecorder(this, recorderListener, resultCode, resultData);
        // Clearing the stored result makes each capture grant build at most one recorder.
        resultCode = 0;
        resultData = null;
        recorder.start();
    }

    /**
     * Pause controls need both the pause preference (default true) and API 24, where pausing a
     * recording became available; if addView throws the menu is destroyed and left null, which
     * callers check.
     */
    private void createMenuView() {
        menuView = OverlayMenuView.create(this, this);

        boolean pauseEnabled = preferences.getBoolean("pause", true);
        menuView.setControlsEnabled(pauseEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);

        try {
            WindowManager.LayoutParams layoutParams = OverlayMenuView.defaultLayoutParams(this);
            windowManager.addView(menuView, layoutParams);
        } catch (Exception e) {
            menuView.destroy();
            menuView = null;
        }
    }

    /**
     * Checks for null, so it can be called both from shutdown and again from onDestroy.
     */
    private void removeMenuView() {
        if (menuView != null) {
            windowManager.removeView(menuView);
            menuView.destroy();
            menuView = null;
        }
    }

    private IntentFilter createActionFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drabevan.screen.services.RecorderService.Selfie");
        filter.addAction("com.drabevan.screen.services.RecorderService.Close");
        return filter;
    }

    /**
     * The service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A configuration change such as rotation rebuilds the active camera overlay in the same mode,
     * so its layout params are created again for the new screen.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cameraView != null) {
            removeCameraViews();
            startCamera();
        } else if (selfieCameraView != null) {
            removeCameraViews();
            startDoubleSizeCamera();
        }
    }

    /**
     * Preferences and windowManager must be set before updateOverlays, which reads both.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        registerActionReceiver();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        // Creates the menu unless the panel is hidden, and posts the idle notification.
        updateOverlays();

        this.displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager != null) {
            // A null handler delivers display events on the calling thread's looper, here the main
            // thread.
            displayManager.registerDisplayListener(displayListener, null);
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            // If the screen is already off when the service is created and lockscreen is on
            // (default true), recording stops at once; with no recorder this only clears the
            // camera views.
            if (display != null && display.getState() == Display.STATE_OFF && preferences.getBoolean("lockscreen", true))
                stopRecorder();
        }
    }

    /**
     * Teardown order: the recorder first, then listeners and receiver, then every overlay, so no
     * callback can act on views that are already gone.
     */
    @Override
    public void onDestroy() {
        if (recorder != null) recorder.onDestroy();
        recorder = null;

        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);

        unregisterActionReceiver();
        removeMenuView();
        removeCameraViews();
        removeCountdownView();

        if (displayManager != null) {
            try {
                // Failures while unregistering are ignored so the rest of teardown still runs.
                displayManager.unregisterDisplayListener(displayListener);
            } catch (Exception ignored) {
            }
        }

        // Removes the foreground notification together with leaving the foreground state; the idle one,
        // posted outside the foreground, is cancelled with it.
        stopForeground(true);
        NotificationHelper.cancelNotification(this);
        super.onDestroy();
    }

    /**
     * START_RECORDING is ignored unless both extras are present. START_NOT_STICKY keeps the system
     * from recreating the service after killing it, because the capture grant cannot be restored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.drabevan.screen.action.START_RECORDING".equals(action)) {
                if (intent.hasExtra("resultCode") && intent.hasExtra("data"))
                    startRecording(intent.getIntExtra("resultCode", 0), intent.getParcelableExtra("data"));
            } else if ("com.drabevan.screen.action.STOP_RECORDING".equals(action)) {
                stopRecorder();
            } else if ("com.drabevan.screen.action.RESUME_RECORDING".equals(action)) {
                resumeRecorder();
            } else if ("com.drabevan.screen.action.PAUSE_RECORDING".equals(action)) {
                pauseRecorder();
            }
        }
        return START_NOT_STICKY;
    }

    // Stops recording when the default display turns off, if enabled in the settings
    private final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
            if (displayId == Display.DEFAULT_DISPLAY && displayManager != null) {
                Display display = displayManager.getDisplay(displayId);
                if (display != null && display.getState() == Display.STATE_OFF && preferences.getBoolean("lockscreen", true))
                    stopRecorder();
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }
    };

    /**
     * Kept in a field because SharedPreferences holds its listeners weakly; a lambda passed inline
     * could be collected and stop receiving changes.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = (preferences, key) -> refreshOverlays(preferences, key);

    private final ScreenRecorder.RecorderCallback recorderListener = new ScreenRecorder.RecorderCallback() {
        @Override
        public void onRecordingSaved(String path) {
            preferences.edit().putString("new_video_path", path).apply();
            state.setValue(RecordingState.VideoRecorded);
            showVideoThumbnail(path);

            // Posting defers the reset to a later pass of the main loop, so observers are
            // dispatched VideoRecorded before state returns to Initial.
            new Handler(Looper.getMainLooper()).post(() -> state.setValue(RecordingState.Initial));
        }

        @Override
        public void onResume(long elapsedTime) {
            Context appContext = getApplicationContext();
            // Recreates the menu if it is missing and the panel is not hidden, then collapses an
            // expanded menu before refreshing it.
            if (!shouldHideControlPanel() && menuView == null)
                createMenuView();

            if (menuView != null) {
                if (menuView.isExpanded())
                    menuView.collapse();
                menuView.refreshMenu();
            }

            CameraMode cameraMode = getCameraMode();
            // The notification receives now minus elapsedTime, e.g. 100000 ms minus 5000 ms gives
            // 95000 ms.
            NotificationCompat.Builder builder = NotificationHelper.createRecordingNotification(
                    appContext, System.currentTimeMillis() - elapsedTime, cameraMode);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Uses the foreground notification's id, so this replaces it instead of adding a
            // second notification.
            if (manager != null)
                manager.notify(NotificationHelper.getNotificationId(), builder.build());

            state.setValue(RecordingState.RecordingResumed);
        }

        @Override
        public void onPause() {
            Context appContext = getApplicationContext();
            if (!shouldHideControlPanel() && menuView == null)
                createMenuView();

            if (menuView != null) {
                if (menuView.isExpanded())
                    menuView.collapse();
                menuView.refreshMenu();
            }

            NotificationCompat.Builder builder = NotificationHelper.createPausedNotification(appContext, getCameraMode());
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null)
                manager.notify(NotificationHelper.getNotificationId(), builder.build());

            state.setValue(RecordingState.RecordingPaused);
        }

        @Override
        public void onStart() {
            Context appContext = getApplicationContext();
            if (!shouldHideControlPanel() && menuView == null)
                createMenuView();

            if (menuView != null) {
                if (menuView.isExpanded())
                    menuView.collapse();
                menuView.refreshMenu();
            }

            CameraMode cameraMode = getCameraMode();
            // Passes now as the start time, which is elapsed 0, unlike onResume, which subtracts
            // the recorded time.
            NotificationCompat.Builder builder = NotificationHelper.createRecordingNotification(appContext, System.currentTimeMillis(), cameraMode);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null)
                manager.notify(NotificationHelper.getNotificationId(), builder.build());

            state.setValue(RecordingState.RecordingStarted);
        }

        @Override
        public void onStop() {
            Context appContext = getApplicationContext();

            // Unlike the other callbacks the menu is refreshed without collapsing, and the idle
            // notification replaces the recording one under the same id.
            if (!shouldHideControlPanel() && menuView == null)
                createMenuView();
            if (menuView != null)
                menuView.refreshMenu();

            NotificationCompat.Builder builder = NotificationHelper.createIdleNotification(appContext);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null)
                manager.notify(NotificationHelper.getNotificationId(), builder.build());

            state.setValue(RecordingState.RecordingStopped);
        }
    };

    public void updateMenuState() {
        if (menuView != null) {
            boolean pauseEnabled = preferences.getBoolean("pause", true);
            menuView.setControlsEnabled(pauseEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);

            // Collapsing makes an expanded menu rebuild with the new control setting the next time
            // it opens.
            if (menuView.isExpanded()) menuView.collapse();
        }
    }

    /**
     * Does nothing below API 24 or when no recorder exists.
     */
    public void pauseRecorder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (recorder != null) recorder.pause();
        }
    }

    public void updateOverlays() {
        // The idle notification is posted only while not recording, so a preference change during
        // a recording leaves the recording notification in place.
        if (!isRecording()) {
            NotificationCompat.Builder builder = NotificationHelper.createIdleNotification(this);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null)
                manager.notify(NotificationHelper.getNotificationId(), builder.build());
        }

        if (shouldHideControlPanel() && menuView != null) removeMenuView();
        else if (!shouldHideControlPanel() && menuView == null) createMenuView();
    }

    private boolean shouldHideControlPanel() {
        // The panel is hidden only when both the preference and PanelSettings.isPro() are true;
        // otherwise the menu is shown.
        return preferences.getBoolean("hide_control_panel", false) && PanelSettings.isPro();
    }

    public void resumeRecorder() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (recorder != null) recorder.resume();
        }
    }

    public void startRecording(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.resultData = data;
        // The service was started as a foreground service, so it enters the foreground now rather
        // than after the countdown, which could outlast the platform's start deadline.
        startForegroundNotification();

        // With the timer on (default), the recorder starts in onCountdownFinished; if the
        // countdown overlay cannot be added, recording starts at once instead.
        boolean showCountdown = preferences.getBoolean("key_enable_timer", true);
        if (showCountdown) {
            try {
                removeCountdownView();
                countdownView = OverlayCountdownView.create(this, this);
                windowManager.addView(countdownView, OverlayCountdownView.createLayoutParams());
                countdownView.start();
            } catch (Exception e) {
                restartRecorder();
            }
        } else restartRecorder();
    }

    /**
     * stopSelf leads to onDestroy, which repeats these removals; both methods check for null
     * fields first.
     */
    public void shutdown() {
        removeMenuView();
        removeCameraViews();
        stopSelf();
    }

    /**
     * Always posts the idle notification; the recorder callbacks later replace it under the same
     * id. From Android 10 the media projection type is declared as the platform requires.
     */
    public void startForegroundNotification() {
        int notificationId = NotificationHelper.getNotificationId();
        NotificationCompat.Builder builder = NotificationHelper.createIdleNotification(this);
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(notificationId, notification);
        }
    }

    public void stopRecorder() {
        // The camera views are removed in the completion callback after the asynchronous stop;
        // with no recorder they are removed at once.
        if (recorder != null) recorder.stopRecordingAsync(false, () -> removeCameraViews());
        else removeCameraViews();
    }

    @Override
    public void onCountdownFinished() {
        // The countdown overlay is removed before restartRecorder runs, so it is gone by the time
        // the recorder starts.
        removeCountdownView();
        restartRecorder();
    }

    @Override
    public void stopRecording() {
        stopRecorder();
    }

    @Override
    public void startRecording() {
        // The menu's start button only asks for capture permission; the recorder is not created
        // here.
        launchRecordPermission(true, false);
    }

    @Override
    public boolean isPaused() {
        return recorder != null && recorder.isPaused();
    }

    @Override
    public CameraMode getCameraMode() {
        // cameraView is checked first; applyCameraMode clears both fields before adding one, so at
        // most one is set.
        if (cameraView != null) return CameraMode.ON;
        if (selfieCameraView != null) return CameraMode.ON_2X;
        return CameraMode.OFF;
    }

    @Override
    public void onCloseTargetHit() {
        shutdown();
    }

    @Override
    public void setCameraMode(CameraMode mode) {
        // With the panel hidden the notification is the only place showing the camera mode, so it
        // is rebuilt while recording or paused; the recording variant uses now as its start time.
        applyCameraMode(mode);
        boolean hideControls = preferences.getBoolean("hide_control_panel", false) && PanelSettings.isPro();
        if (hideControls && (isRecording() || isPaused())) {
            NotificationCompat.Builder builder = isPaused() ?
                    NotificationHelper.createPausedNotification(this, mode)
                    : NotificationHelper.createRecordingNotification(this, System.currentTimeMillis(), mode);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null)
                manager.notify(NotificationHelper.getNotificationId(), builder.build());
        }
    }

    @Override
    public void pauseRecording() {
        pauseRecorder();
    }

    @Override
    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    @Override
    public void onCountdownStarted() {
        // Published when the countdown begins, before any recorder exists.
        state.setValue(RecordingState.CountingDownStarted);
    }

    @Override
    public void resumeRecording() {
        resumeRecorder();
    }

    public enum RecordingState {Initial, RecordingStarted, RecordingPaused, RecordingResumed, RecordingStopped, VideoRecorded, CountingDownStarted, OnUserKilledOverlay}
}

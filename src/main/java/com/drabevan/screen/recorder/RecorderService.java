/*
 * Runs screen recording as an Android service that clients bind to, holding at most one
 * ScreenRecorder at a time. Clients get the service through RecorderBinder, set a
 * RecordingListener and call startRecording, which builds a new recorder wired to
 * recorderCallback. The recorder drives the ongoing notification through that callback. Tapping
 * the notification sends a broadcast that stopReceiver turns into recorder.stop(). The receiver is
 * registered only after onStartCommand runs, so the service must also be started, not just bound,
 * for notification taps to stop a recording.
 */
package com.drabevan.screen.recorder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import app.logging.Logger;

import com.drabevan.screen.R;
import com.drabevan.screen.activities.MainActivity;

public final class RecorderService extends Service {
    /**
     * Null until the first startRecording call; each later call releases the current instance and
     * replaces it.
     */
    private ScreenRecorder recorder;
    /**
     * Set once by the first onStartCommand and never cleared, it also tells onDestroy whether
     * stopReceiver was registered and so must be unregistered.
     */
    private boolean running;
    private RecordingListener listener;
    private IBinder binder = new RecorderBinder();

    /**
     * Called back by the ScreenRecorder to show or hide the recording notification and to report
     * taps, forwarding events to the listener when one is set.
     */
    private final ScreenRecorder.ScreenRecorderCallback recorderCallback = new ScreenRecorder.ScreenRecorderCallback() {
        @Override
        public void showNotification() {
            Context applicationContext = RecorderService.this.getApplicationContext();

            // Notification channels exist only from Android 8.0 on, so the channel is created just
            // there; on older versions the channel id given to the builder is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String name = RecorderService.this.getString(R.string.screen_recorder_notifications);
                NotificationChannel chan = new NotificationChannel("screen-recorder-channel-1", name, NotificationManager.IMPORTANCE_DEFAULT);
                chan.setVibrationPattern(new long[]{0});
                chan.enableVibration(true);
                NotificationManager nm = (NotificationManager) RecorderService.this.getSystemService(NOTIFICATION_SERVICE);
                nm.createNotificationChannel(chan);
            }

            // The broadcast action matches the IntentFilter that onStartCommand registers for
            // stopReceiver, so tapping the notification stops the recorder. FLAG_CANCEL_CURRENT
            // replaces any earlier pending intent with request code 1.
            PendingIntent pIntent = PendingIntent.getBroadcast(applicationContext, 1, new Intent("com.drabevan.screen.recorder.RecorderService"), PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = (new NotificationCompat.Builder(applicationContext,
                    "screen-recorder-channel-1")).setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setContentTitle(RecorderService.this.getString(R.string.recording)).a(true)
                    .setVibrate(new long[]{0})
                    .setLargeIcon(BitmapFactory.decodeResource(RecorderService.this.getResources(),
                            R.mipmap.ic_launcher))
                    .setContentIntent(pIntent).d(true)
                    .setContentText(RecorderService.this.getString(R.string.click_to_stop)).b(true)
                    .setProgress(0, 0, true);
            NotificationManager notificationManager = (NotificationManager) RecorderService.this.getSystemService(NOTIFICATION_SERVICE);
            // The notification id here must equal the one cancelled in hideNotification, or the
            // notification would stay up after recording ends.
            notificationManager.notify(78123, builder.build());
        }

        @Override
        public void hideNotification() {
            NotificationManager notificationManager = (NotificationManager) RecorderService.this.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(78123);

            // The listener is optional; with no client attached, stopping only removes the
            // notification.
            if (RecorderService.this.listener != null) {
                RecorderService.this.listener.onRecordingStopped();
            }
        }

        @Override
        public void onNotificationClick() {
            if (RecorderService.this.listener != null) {
                RecorderService.this.listener.onNotificationTapped();
            } else {
                // With no listener to handle the tap, the main activity is opened instead.
                Intent intent = MainActivity.newIntent(RecorderService.this);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RecorderService.this.startActivity(intent);
            }
        }
    };

    /**
     * Reacts to the notification's broadcast by stopping, not releasing, the current recorder; a
     * tap before any recording has started does nothing.
     */
    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RecorderService.this.recorder != null) {
                RecorderService.this.recorder.stop();
            }
        }
    };

    public static Intent newIntent(Context context) {
        return new Intent(context, RecorderService.class);
    }

    public void setListener(RecordingListener listener) {
        this.listener = listener;
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    public void onCreate() {
        super.onCreate();
    }

    /**
     * Example: a first start command registers the receiver and sets running; a second one only
     * logs and returns, so the receiver is never registered twice.
     */
    public int onStartCommand(Intent intent, int startFlags, int startId) {
        // The running flag keeps repeated start commands from registering stopReceiver twice. With
        // START_NOT_STICKY the system does not recreate the service after killing it.
        if (this.running) {
            Logger.log("Already running! Ignoring...");
            return START_NOT_STICKY;
        } else {
            Logger.log("Starting up!");
            this.running = true;
            this.registerReceiver(this.stopReceiver, new IntentFilter("com.drabevan.screen.recorder.RecorderService"));
            return START_NOT_STICKY;
        }
    }

    /**
     * Releases the recorder and, only when the receiver was registered, unregisters it;
     * unregistering a receiver that was never registered would throw.
     */
    public void onDestroy() {
        if (this.recorder != null) {
            this.recorder.release();
        }
        if (this.running) {
            this.unregisterReceiver(this.stopReceiver);
        }

        super.onDestroy();
    }

    public boolean isRecording() {
        // Reports false before the first startRecording call, when no recorder exists.
        return this.recorder != null? this.recorder.isRecording(): false;
    }

    /**
     * resultCode and data are passed straight to the new ScreenRecorder; any previous recorder is
     * released first so only one holds the capture at a time.
     */
    public void startRecording(int resultCode, Intent data) {
        if (this.recorder != null) {
            this.recorder.release();
        }

        this.recorder = new ScreenRecorder(this, this.recorderCallback, resultCode, data);
        this.recorder.start();
    }

    /**
     * Stops the current recorder the same way a notification tap does, but keeps it for a later
     * release.
     */
    public void pauseRecording() {
        if (this.recorder != null) {
            this.recorder.stop();
        }

    }

    /**
     * Hands bound clients the service instance directly, so their calls run in this same process.
     */
    public class RecorderBinder extends Binder {
        public RecorderService getService() {
            return RecorderService.this;
        }
    }

    /**
     * Set through setListener; RecorderService calls it from recorderCallback when a recording
     * stops and when the notification is tapped.
     */
    public interface RecordingListener {
        void onRecordingStopped();

        void onNotificationTapped();
    }
}

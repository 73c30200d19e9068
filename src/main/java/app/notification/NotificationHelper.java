/*
 * Builds the screen-recorder notifications for four states: idle, recording, paused and saved.
 * Each builder first makes sure the shared channel exists on Android O and later. It then wraps
 * intents for the app's service, activities or broadcasts in PendingIntents and returns an unbuilt
 * NotificationCompat.Builder; nothing here posts it. The idle, paused and recording builders
 * choose between a custom RemoteViews control panel and a plain notification through
 * shouldHideControlPanel, which reads preferences on every call.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.drabevan.screen.R;
import com.drabevan.screen.activities.GetRecordPermissionActivity;
import com.drabevan.screen.activities.MainActivity;
import com.drabevan.screen.activities.VideoPlayerActivity;
import com.drabevan.screen.services.MainService;
import com.drabevan.screen.views.OverlayMenuView;

import app.recording.PanelSettings;

public class NotificationHelper {

    /**
     * Removes only the notification under getNotificationId; one under getAlternateNotificationId
     * stays. Does nothing if the system returns no NotificationManager.
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(getNotificationId());
        }
    }

    /**
     * With the panel enabled, its four buttons start recording, open settings, open the app or
     * broadcast a close action; otherwise tapping the notification body starts recording.
     */
    public static NotificationCompat.Builder createIdleNotification(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this call's extras
        // instead of keeping stale ones. From Android 12 (API 31) a PendingIntent must declare its
        // mutability, so FLAG_IMMUTABLE is added only there.
        int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) FLAGS |= PendingIntent.FLAG_IMMUTABLE;

        Intent notificationIntent = GetRecordPermissionActivity.createIntent(context, true, false);
        notificationIntent.putExtra("notification", true);
        notificationIntent.putExtra("show_relaunch", false);
        // Request code -1 is reused by other PendingIntents in this class; they stay distinct only
        // because their intents differ in target or action, since PendingIntent matching ignores
        // extras.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, -1, notificationIntent, FLAGS);

        if (shouldHideControlPanel(context)) {
            PendingIntent settingsPendingIntent, openPendingIntent, closePendingIntent;

            // Request codes 1001 and 1000 keep the settings and open PendingIntents apart even if
            // the two intents differ only in extras.
            Intent settingsIntent = MainActivity.createSettingsIntent(context);
            settingsIntent.putExtra("notification", true);
            settingsIntent.putExtra("show_relaunch", false);
            settingsPendingIntent = PendingIntent.getActivity(context, 1001, settingsIntent, FLAGS);

            Intent openIntent = MainActivity.createOpenIntent(context);
            openIntent.putExtra("notification", true);
            openIntent.putExtra("show_relaunch", false);
            openPendingIntent = PendingIntent.getActivity(context, 1000, openIntent, FLAGS);

            // setPackage limits the close broadcast to this app's own receivers.
            Intent closeIntent = new Intent();
            closeIntent.setAction("com.drabevan.screen.services.RecorderService.Close");
            closeIntent.setPackage(context.getPackageName());
            closePendingIntent = PendingIntent.getBroadcast(context, -1, closeIntent, FLAGS);

            // The same RemoteViews is used for both collapsed and expanded content, so the panel
            // looks the same at either size.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_control_panel_idle);
            remoteViews.setOnClickPendingIntent(R.id.recordButton, notificationPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.settingsButton, settingsPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.openButton, openPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.closeButton, closePendingIntent);

            return new NotificationCompat.Builder(context, "screen-recorder-channel-1")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setVibrate(new long[]{0L})
                    .setCustomContentView(remoteViews)
                    .setCustomBigContentView(remoteViews)
                    .setOngoing(true)
                    .setSound(null);
        } else {
            return new NotificationCompat.Builder(context, "screen-recorder-channel-1")
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setContentTitle(context.getString(R.string.click_to_start))
                    .setVibrate(new long[]{0L})
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentIntent(notificationPendingIntent)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setSound(null);
        }
    }

    /**
     * The channel id here must match the id passed to every NotificationCompat.Builder, or posts
     * on Android O and later are dropped. Calling this again is allowed: an existing channel with
     * that id is kept, so settings the user changed survive.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createChannel(Context context) {
        NotificationChannel channel = new NotificationChannel(
                "screen-recorder-channel-1",
                context.getString(R.string.screen_recorder_notifications),
                NotificationManager.IMPORTANCE_DEFAULT
        );
        // A pattern holding only a zero delay has no on-period, so enabling vibration produces
        // none; setSound(null, null) also silences the channel.
        channel.setVibrationPattern(new long[]{0L});
        channel.enableVibration(true);
        channel.setSound(null, null);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * cameraMode must not be null, because a switch on a null enum throws NullPointerException
     * before any button is set.
     */
    public static NotificationCompat.Builder createPausedNotification(Context context, OverlayMenuView.CameraMode cameraMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) FLAGS |= PendingIntent.FLAG_IMMUTABLE;

        Intent resumeIntent = new Intent(context, MainService.class);
        resumeIntent.setAction("com.drabevan.screen.action.RESUME_RECORDING");
        PendingIntent resumePendingIntent = PendingIntent.getService(context, -1, resumeIntent, FLAGS);

        if (shouldHideControlPanel(context)) {
            Intent stopIntent = new Intent(context, MainService.class);
            stopIntent.setAction("com.drabevan.screen.action.STOP_RECORDING");
            PendingIntent stopPendingIntent = PendingIntent.getService(context, -1, stopIntent, FLAGS);

            Intent selfieIntent = new Intent();
            selfieIntent.setAction("com.drabevan.screen.services.RecorderService.Selfie");
            selfieIntent.setPackage(context.getPackageName());
            PendingIntent selfiePendingIntent = PendingIntent.getBroadcast(context, -1, selfieIntent, FLAGS);

            Intent settingsIntent = MainActivity.createSettingsIntent(context);
            settingsIntent.putExtra("notification", true);
            settingsIntent.putExtra("show_relaunch", false);
            PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 1001, settingsIntent, FLAGS);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_control_panel_paused);
            remoteViews.setOnClickPendingIntent(R.id.resumeButton, resumePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.stopButton, stopPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.settingsButton, settingsPendingIntent);
            // Exactly one selfie button is made visible and wired to the selfie broadcast: OFF
            // shows selfieOffButton, ON shows selfieOnButton, and any other mode falls through to
            // selfie2XButton. The other two become GONE and take no space.
            switch (cameraMode) {
                case OFF:
                    remoteViews.setOnClickPendingIntent(R.id.selfieOffButton, selfiePendingIntent);
                    remoteViews.setViewVisibility(R.id.selfieOffButton, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.selfie2XButton, View.GONE);
                    remoteViews.setViewVisibility(R.id.selfieOnButton, View.GONE);
                    break;
                case ON:
                    remoteViews.setOnClickPendingIntent(R.id.selfieOnButton, selfiePendingIntent);
                    remoteViews.setViewVisibility(R.id.selfieOnButton, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.selfieOffButton, View.GONE);
                    remoteViews.setViewVisibility(R.id.selfie2XButton, View.GONE);
                    break;
                default:
                    remoteViews.setOnClickPendingIntent(R.id.selfie2XButton, selfiePendingIntent);
                    remoteViews.setViewVisibility(R.id.selfie2XButton, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.selfieOffButton, View.GONE);
                    remoteViews.setViewVisibility(R.id.selfieOnButton, View.GONE);
                    break;
            }

            return new NotificationCompat.Builder(context, "screen-recorder-channel-1")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setVibrate(new long[]{0L})
                    .setCustomContentView(remoteViews)
                    .setCustomBigContentView(remoteViews)
                    .setOngoing(true)
                    .setSound(null);
        } else {
            // Without the panel, the paused notification has no title and no body tap, only a
            // resume action; setProgress(0, 0, true) draws an indeterminate bar.
            return new NotificationCompat.Builder(context, "screen-recorder-channel-1")
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setVibrate(new long[]{0L})
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_stop, context.getString(R.string.click_to_resume), resumePendingIntent)
                    .setOngoing(true)
                    .setSound(null)
                    .setProgress(0, 0, true);
        }
    }

    /**
     * In the plain variant, started goes to setWhen, so it must be a wall-clock time in
     * milliseconds. The chronometer then counts up from it: started set 90 000 ms ago shows 01:30.
     * cameraMode must be non-null, as in the paused builder.
     */
    public static NotificationCompat.Builder createRecordingNotification(Context context, long started, OverlayMenuView.CameraMode cameraMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) FLAGS |= PendingIntent.FLAG_IMMUTABLE;

        Intent stopIntent = new Intent(context, MainService.class);
        stopIntent.setAction("com.drabevan.screen.action.STOP_RECORDING");
        Intent pauseIntent = new Intent(context, MainService.class);
        pauseIntent.setAction("com.drabevan.screen.action.PAUSE_RECORDING");
        // Stop and pause share request code -1 and the same service, but their actions differ, so
        // they resolve to two separate PendingIntents.
        PendingIntent stopPendingIntent = PendingIntent.getService(context, -1, stopIntent, FLAGS);
        PendingIntent pausePendingIntent = PendingIntent.getService(context, -1, pauseIntent, FLAGS);

        if (shouldHideControlPanel(context)) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The pause button is hidden when the pause preference is off (it counts as on when
            // never set) or the device is below Android 7.0 (API 24). On API 23, for example, it
            // is hidden whatever the preference says.
            boolean isDisabledPause = !sp.getBoolean("pause", true) || Build.VERSION.SDK_INT < Build.VERSION_CODES.N;

            Intent selfieIntent = new Intent();
            selfieIntent.setAction("com.drabevan.screen.services.RecorderService.Selfie");
            selfieIntent.setPackage(context.getPackageName());
            PendingIntent selfiePendingIntent = PendingIntent.getBroadcast(context, -1, selfieIntent, FLAGS);

            Intent settingsIntent = MainActivity.createSettingsIntent(context);
            settingsIntent.putExtra("notification", true);
            settingsIntent.putExtra("show_relaunch", false);
            PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 1001, settingsIntent, FLAGS);

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_control_panel_recording);
            remoteViews.setViewVisibility(R.id.pauseButton, isDisabledPause ? View.GONE : View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.pauseButton, pausePendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.stopButton, stopPendingIntent);
            remoteViews.setOnClickPendingIntent(R.id.settingsButton, settingsPendingIntent);
            // Same three-way selfie choice as in createPausedNotification; if a camera mode is
            // added, both switches need changing together.
            switch (cameraMode) {
                case OFF:
                    remoteViews.setOnClickPendingIntent(R.id.selfieOffButton, selfiePendingIntent);
                    remoteViews.setViewVisibility(R.id.selfieOffButton, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.selfie2XButton, View.GONE);
                    remoteViews.setViewVisibility(R.id.selfieOnButton, View.GONE);
                    break;
                case ON:
                    remoteViews.setOnClickPendingIntent(R.id.selfieOnButton, selfiePendingIntent);
                    remoteViews.setViewVisibility(R.id.selfieOnButton, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.selfieOffButton, View.GONE);
                    remoteViews.setViewVisibility(R.id.selfie2XButton, View.GONE);
                    break;
                default:
                    remoteViews.setOnClickPendingIntent(R.id.selfie2XButton, selfiePendingIntent);
                    remoteViews.setViewVisibility(R.id.selfie2XButton, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.selfieOffButton, View.GONE);
                    remoteViews.setViewVisibility(R.id.selfieOnButton, View.GONE);
                    break;
            }

            return new NotificationCompat.Builder(context, "screen-recorder-channel-1")
                    .setContentTitle(context.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setVibrate(new long[]{0L})
                    .setCustomContentView(remoteViews)
                    .setCustomBigContentView(remoteViews)
                    .setOngoing(true)
                    .setSound(null);
        } else {
            // Plain recording notification: a title with a chronometer running from started, a
            // single stop action, and an indeterminate progress bar.
            return new NotificationCompat.Builder(context, "screen-recorder-channel-1")
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setContentTitle(context.getString(R.string.recording))
                    .setUsesChronometer(true)
                    .setWhen(started)
                    .setVibrate(new long[]{0L})
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .addAction(R.drawable.ic_stop, context.getString(R.string.click_to_stop), stopPendingIntent)
                    .setSound(null)
                    .setProgress(0, 0, true);
        }
    }

    /**
     * A fixed id different from getNotificationId, so a notification posted under it neither
     * replaces the main one nor is removed by cancelNotification.
     */
    public static int getAlternateNotificationId() {
        return 78123;
    }

    /**
     * Posting under the same id replaces the notification already shown instead of adding a second
     * one.
     */
    public static int getNotificationId() {
        return 78000;
    }

    /**
     * thumbnail serves as both the large icon and the big picture, and videoPath goes into all
     * three VideoPlayerActivity action intents. Unlike the other builders, this one is not ongoing
     * and auto-cancels, so a tap dismisses it.
     */
    public static NotificationCompat.Builder createSavedNotification(Context context, Bitmap thumbnail, String videoPath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
        }

        int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) FLAGS |= PendingIntent.FLAG_IMMUTABLE;

        Intent notificationIntent = MainActivity.createOpenIntent(context);
        notificationIntent.putExtra("notification", true);
        notificationIntent.putExtra("show_relaunch", false);
        // This uses the same request code and intent factory as the idle panel's open button, so
        // the two match as one PendingIntent whenever createOpenIntent returns equal intents.
        PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, 1000, notificationIntent, FLAGS);

        String shareActionStr = context.getString(R.string.share);
        String editActionStr = context.getString(R.string.edit);
        String deleteActionStr = context.getString(R.string.delete);

        // Share, edit and delete each get their own action and request code (2000, 2001, 2002), so
        // one never fires another even though all open the same activity with the same path.
        Intent shareIntent = VideoPlayerActivity.createNotificationIntent(context, "com.drabevan.screen.services.RecorderService.Action_Share", videoPath);
        shareIntent.putExtra("notification", true);
        PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 2000, shareIntent, FLAGS);

        Intent editorIntent = VideoPlayerActivity.createNotificationIntent(context, "com.drabevan.screen.services.RecorderService.Action_Edit", videoPath);
        editorIntent.putExtra("notification", true);
        PendingIntent editorPendingIntent = PendingIntent.getActivity(context, 2001, editorIntent, FLAGS);

        Intent deleteIntent = VideoPlayerActivity.createNotificationIntent(context, "com.drabevan.screen.services.RecorderService.Action_Delete", videoPath);
        deleteIntent.putExtra("notification", true);
        PendingIntent deletePendingIntent = PendingIntent.getActivity(context, 2002, deleteIntent, FLAGS);

        // bigLargeIcon((Bitmap) null) hides the large icon when the notification is expanded, so
        // the thumbnail is not shown twice; the cast picks the Bitmap overload. setPriority only
        // matters below Android O; from O on, the channel's IMPORTANCE_DEFAULT applies.
        return new NotificationCompat.Builder(context, "screen-recorder-channel-1")
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(context.getString(R.string.video_saved))
                .setContentText(context.getString(R.string.tap_here_to_see_your_recording))
                .setLargeIcon(thumbnail)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(thumbnail).bigLargeIcon((Bitmap) null))
                .addAction(R.drawable.ic_share_white, shareActionStr, sharePendingIntent)
                .addAction(R.drawable.ic_edit, editActionStr, editorPendingIntent)
                .addAction(R.drawable.ic_delete, deleteActionStr, deletePendingIntent)
                .setContentIntent(notificationPendingIntent)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_DEFAULT);
    }

    /**
     * True only when the hide_control_panel preference (false when unset) is on and
     * PanelSettings.isPro() also returns true. True is what selects the custom RemoteViews panel
     * in the idle, paused and recording builders, and a preference change shows up at the next
     * build.
     */
    private static boolean shouldHideControlPanel(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("hide_control_panel", false) && PanelSettings.isPro();
    }
}

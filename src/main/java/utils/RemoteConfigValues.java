package utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import logging.Logger;

/**
 * Reads the paywall texts and colours from remote config; an unset or unreadable value gives the bundled resource.
 */
public final class RemoteConfigValues {

    private RemoteConfigValues() {
    }

    /**
     * The raw value; "" when the key is unset.
     */
    @NonNull
    public static String getValue(FirebaseRemoteConfig config, String key) {
        final String value = config.getString(key);
        return value != null ? value : "";
    }

    /**
     * A text without a bundled default; "" when the key is unset.
     */
    @NonNull
    public static String getString(Context context, FirebaseRemoteConfig config, String key) {
        return getValue(config, key);
    }

    /**
     * A text, or the bundled string when the key is unset.
     */
    @NonNull
    public static String getString(Context context, FirebaseRemoteConfig config, String key, @StringRes int defaultText) {
        final String value = getValue(config, key);
        return !TextUtils.isEmpty(value) ? value : context.getString(defaultText);
    }

    /**
     * A colour written as Color.parseColor reads it ("#RRGGBB", "#AARRGGBB" or a colour name), or the bundled colour
     * when the key is unset or the value can't be read.
     */
    @ColorInt
    public static int getColor(Context context, FirebaseRemoteConfig config, String key, @ColorRes int defaultColor) {
        final String value = getValue(config, key).trim();
        if (!value.isEmpty()) {
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                Logger.warn("Remote config " + key + " is no colour: " + value);
            }
        }
        return ContextCompat.getColor(context, defaultColor);
    }

    /**
     * Tapping the restore dialog's message opens the store's subscription page for this app, where the user's
     * purchases can be checked.
     */
    public static void handleRestoreMessageClick(Activity activity) {
        final Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
                .appendQueryParameter("package", activity.getPackageName())
                .build();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Logger.warn("No app opens " + uri);
        }
    }
}

// Stand-in for the permission requester of Zipoapps' PremiumHelper (a vendor library that is not served): asks for
// runtime permissions through AndroidX's activity-result API and reports the outcome to the registered callbacks.
package com.zipoapps.permissions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Requests a set of permissions at once. It registers its launcher in the constructor, so it must be created
 * before the activity is started (as a field of the activity).
 */
public class MultiplePermissionsRequester {

    /** All permissions are held. */
    public interface GrantedCallback {
        void onGranted(MultiplePermissionsRequester requester);
    }

    /** Some permissions were refused; asking again may still work. */
    public interface DeniedCallback {
        void onDenied(MultiplePermissionsRequester requester, List<String> deniedPermissions);
    }

    /** The system suggests explaining why the permissions are needed before asking again. */
    public interface RationaleCallback {
        void onRationale(MultiplePermissionsRequester requester, List<String> permissions);
    }

    /** Some permissions were refused for good; only the app's system settings can grant them now. */
    public interface PermanentlyDeniedCallback {
        void onPermanentlyDenied(MultiplePermissionsRequester requester, List<String> deniedPermissions,
                                 List<String> grantedPermissions);
    }

    private final AppCompatActivity activity;
    private final String[] permissions;
    private final ActivityResultLauncher<String[]> launcher;

    private GrantedCallback grantedCallback;
    private DeniedCallback deniedCallback;
    private RationaleCallback rationaleCallback;
    private PermanentlyDeniedCallback permanentlyDeniedCallback;

    public MultiplePermissionsRequester(AppCompatActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
        this.launcher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);
    }

    public MultiplePermissionsRequester onGranted(GrantedCallback callback) {
        grantedCallback = callback;
        return this;
    }

    public MultiplePermissionsRequester onDenied(DeniedCallback callback) {
        deniedCallback = callback;
        return this;
    }

    public MultiplePermissionsRequester onRationale(RationaleCallback callback) {
        rationaleCallback = callback;
        return this;
    }

    public MultiplePermissionsRequester onPermanentlyDenied(PermanentlyDeniedCallback callback) {
        permanentlyDeniedCallback = callback;
        return this;
    }

    /**
     * Reports a grant at once when everything is held. Otherwise the rationale callback runs first when the system
     * asks for one (showRationale then asks), or the system dialog opens directly.
     */
    public void request() {
        List<String> missing = getMissingPermissions();
        if (missing.isEmpty()) {
            if (grantedCallback != null) grantedCallback.onGranted(this);
            return;
        }
        List<String> rationale = new ArrayList<>();
        for (String permission : missing) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) rationale.add(permission);
        }
        if (!rationale.isEmpty() && rationaleCallback != null) {
            rationaleCallback.onRationale(this, rationale);
        } else {
            launch();
        }
    }

    /** Explains why the permissions are needed; the positive button asks for them. */
    public void showRationale(@StringRes int title, @StringRes int message, @StringRes int positiveButton) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, (dialog, which) -> launch())
                .show();
    }

    /** Points to the app's system settings, where permanently refused permissions can still be granted. */
    public void showOpenSettingsDialog(@StringRes int title, @StringRes int message,
                                       @StringRes int positiveButton, @StringRes int negativeButton) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, (dialog, which) -> openAppSettings())
                .setNegativeButton(negativeButton, null)
                .show();
    }

    private void launch() {
        launcher.launch(getMissingPermissions().toArray(new String[0]));
    }

    private List<String> getMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * A refused permission for which the system no longer suggests a rationale can't be asked for again: it counts
     * as permanently denied.
     */
    private void onResult(Map<String, Boolean> result) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean permanently = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (result.containsKey(permission)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    permanently = true;
                }
            }
        }
        if (denied.isEmpty()) {
            if (grantedCallback != null) grantedCallback.onGranted(this);
        } else if (permanently && permanentlyDeniedCallback != null) {
            permanentlyDeniedCallback.onPermanentlyDenied(this, denied, granted);
        } else if (deniedCallback != null) {
            deniedCallback.onDenied(this, denied);
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }
}

package com.drabevan.screen.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drabevan.screen.R;

import recording.OverlayPermissions;

/**
 * Explains the draw-over-apps permission that the floating menu needs and opens its system page. Once the
 * permission is held, the screen closes with RESULT_OK.
 */
public class OverlayPermissionActivity extends AppCompatActivity {

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay_permission);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the system page with the permission granted.
        if (OverlayPermissions.hasOverlayPermission(this)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @OnClick(R.id.contentElements)
    void onContentElementsClicked() {
        openOverlaySettings();
    }

    @OnClick(R.id.closeButton)
    void onCloseButtonClicked() {
        finish();
    }

    @OnClick(R.id.grantPermissionButton)
    void onGrantPermissionButtonClicked() {
        openOverlaySettings();
    }

    private void openOverlaySettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
            // No such system page on this device.
        }
    }
}

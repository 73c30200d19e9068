/*
 * Asks the system for screen capture consent and, if it is granted, hands the result to
 * MainService as a foreground start with the START_RECORDING action. onCreate makes the request
 * once and onActivityResult forwards the answer. The activity finishes on every path, including
 * when no screen can handle the request.
 */
package com.drabevan.screen.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.drabevan.screen.services.MainService;

public class GetRecordPermissionActivity extends AppCompatActivity {

  public static Intent createIntent(Context context,
                                    boolean askForRecordingAsWell,
                                    boolean openFrontCameraAsWell) {
    Intent i = new Intent(context, GetRecordPermissionActivity.class);
    i.putExtra("INTENT_KEY_ASK_FOR_RECORDING_AS_WELL", askForRecordingAsWell);
    i.putExtra("INTENT_KEY_OPEN_FRONT_CAMERA_AS_WELL", openFrontCameraAsWell);
    // NEW_TASK lets a non-activity context start this screen, and CLEAR_TASK makes it the only
    // activity in that task.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return i;
  }

  private void requestScreenCapture() {
    MediaProjectionManager manager =
        (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    Intent intent = manager.createScreenCaptureIntent();
    try {
      // Request code 1 is the one matched in onActivityResult.
      startActivityForResult(intent, 1);
    } catch (ActivityNotFoundException ignore) {
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1) {
      if (resultCode == Activity.RESULT_OK) {
        Intent intent = new Intent(this, MainService.class);
        intent.setAction("com.drabevan.screen.action.START_RECORDING");
        // The result code and the returned data intent together are what MediaProjectionManager
        // needs to create a projection.
        intent.putExtra("resultCode", resultCode);
        intent.putExtra("data", data);
        ContextCompat.startForegroundService(this, intent);
      }
    }
    // A denied or cancelled request only closes the screen; the service is not started.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A recreated screen gets the answer to the request it already made.
    if (savedInstanceState == null) requestScreenCapture();
  }
}

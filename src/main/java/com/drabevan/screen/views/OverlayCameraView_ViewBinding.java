/*
 * Looks up the camera preview and touch views inside the given source view by id and stores them
 * in the target's fields, failing if either is missing or of the wrong type. unbind nulls both
 * fields and drops the target, so a second call throws instead of doing nothing.
 */
package com.drabevan.screen.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.cameraview.CameraView;
import com.drabevan.screen.R;

public class OverlayCameraView_ViewBinding implements Unbinder {
  private OverlayCameraView target;

  public OverlayCameraView_ViewBinding(OverlayCameraView target, View source) {
    this.target = target;

    target.mCameraView = Utils.findRequiredViewAsType(source, R.id.cameraView, "field 'mCameraView'", CameraView.class);
    target.mTouchView = Utils.findRequiredView(source, R.id.touchView, "field 'mTouchView'");
  }

  @Override
  public void unbind() {
    OverlayCameraView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mCameraView = null;
    target.mTouchView = null;
  }
}

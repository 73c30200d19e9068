package com.drabevan.screen.views;

import binding.ViewFinder;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.cameraview.CameraView;
import com.drabevan.screen.R;

/**
 * Looks up the overlay_camera views by id and assigns them to the target's non-private fields.
 */
public class OverlayCameraView_ViewBinding implements Unbinder {
  private OverlayCameraView target;

  public OverlayCameraView_ViewBinding(OverlayCameraView target, View source) {
    this.target = target;

    // The typed lookup also checks the view class. The description string names the field if the
    // lookup fails.
    target.mCameraView = ViewFinder.findViewAsType(source, R.id.cameraView, "field 'mCameraView'", CameraView.class);
    target.mTouchView = ViewFinder.findView(source, R.id.touchView, "field 'mTouchView'");
  }
}

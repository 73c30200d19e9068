package com.drabevan.screen.activities;

import a2.b_2;
import a2.c_2;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.isseiaoki.simplecropview.CropImageView;
import com.drabevan.screen.R;

/**
 * Fills the activity's view fields from activity_crop_video and routes crop button clicks to
 * onCropButtonClick.
 */
public class CropVideoActivity_ViewBinding implements Unbinder {
  private CropVideoActivity target;

  private View cropButtonView;

  public CropVideoActivity_ViewBinding(CropVideoActivity target, View source) {
    this.target = target;

    target.mPlayerView = c_2.c(source, R.id.playerView, "field 'mPlayerView'", PlayerView.class);
    target.mPlayerControlView = c_2.c(source, R.id.playerControlView, "field 'mPlayerControlView'", PlayerControlView.class);
    target.mCropView = c_2.c(source, R.id.cropView, "field 'mCropView'", CropImageView.class);
    target.mProgress = c_2.b(source, R.id.progress, "field 'mProgress'");
    View view;
    target.mCropButton = c_2.b(source, R.id.cropButton, "field 'mCropButton' and method 'onCropButtonClick'");
    view = target.mCropButton;
    cropButtonView = view;
    view.setOnClickListener(new b_2() {
      @Override
      public void b(View p0) {
        target.onCropButtonClick();
      }
    });
  }

  /**
   * Bindings can be cleared only once, and a second call throws. Removing the click listener stops
   * the button from holding the activity.
   */
  @Override
  public void unbind() {
    CropVideoActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mPlayerView = null;
    target.mPlayerControlView = null;
    target.mCropView = null;
    target.mProgress = null;
    target.mCropButton = null;

    cropButtonView.setOnClickListener(null);
    cropButtonView = null;
  }
}

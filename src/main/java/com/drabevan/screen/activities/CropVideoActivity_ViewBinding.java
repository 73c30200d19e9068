/*
 * Fills CropVideoActivity's bound view fields from an inflated view and wires the crop button to
 * onCropButtonClick; unbind undoes both. Each lookup fails when its id is absent from the layout.
 * Clicks go through a debouncing listener, so rapid repeated taps do not all reach the handler.
 */
package com.drabevan.screen.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.isseiaoki.simplecropview.CropImageView;
import com.drabevan.screen.R;

public class CropVideoActivity_ViewBinding implements Unbinder {
  private CropVideoActivity target;

  /**
   * Kept apart from the target's field so unbind can still remove the click listener after that
   * field is set to null.
   */
  private View cropButtonView;

  public CropVideoActivity_ViewBinding(CropVideoActivity target, View source) {
    this.target = target;

    target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.playerView, "field 'mPlayerView'", PlayerView.class);
    target.mPlayerControlView = Utils.findRequiredViewAsType(source, R.id.playerControlView, "field 'mPlayerControlView'", PlayerControlView.class);
    target.mCropView = Utils.findRequiredViewAsType(source, R.id.cropView, "field 'mCropView'", CropImageView.class);
    target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
    View view;
    target.mCropButton = Utils.findRequiredView(source, R.id.cropButton, "field 'mCropButton' and method 'onCropButtonClick'");
    view = target.mCropButton;
    cropButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCropButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the first one clears target.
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

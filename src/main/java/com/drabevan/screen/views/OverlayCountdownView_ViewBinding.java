/*
 * Fills an OverlayCountdownView's three fields with views found by id in the source view: the time
 * container as a plain View, and the time text and skip button as typed views. Each lookup fails
 * if its view is missing. unbind clears all three and drops the target reference, so calling
 * unbind twice throws an IllegalStateException.
 */
package com.drabevan.screen.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevan.screen.R;

public class OverlayCountdownView_ViewBinding implements Unbinder {
  private OverlayCountdownView target;

  public OverlayCountdownView_ViewBinding(OverlayCountdownView target, View source) {
    this.target = target;

    target.mCountdownTimeContainer = Utils.findRequiredView(source, R.id.countdownTimeContainer, "field 'mCountdownTimeContainer'");
    target.mCountdownTime = Utils.findRequiredViewAsType(source, R.id.countdownTime, "field 'mCountdownTime'", TextView.class);
    target.btnSkipCountdown = Utils.findRequiredViewAsType(source, R.id.btnSkipCountdown, "field 'btnSkipCountdown'", Button.class);
  }

  @Override
  public void unbind() {
    OverlayCountdownView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mCountdownTimeContainer = null;
    target.mCountdownTime = null;
    target.btnSkipCountdown = null;
  }
}

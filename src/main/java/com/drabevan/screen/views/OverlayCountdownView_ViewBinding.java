package com.drabevan.screen.views;

import binding.ViewFinder;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import com.drabevan.screen.R;

/**
 * Looks up the countdown views by id and assigns them directly to OverlayCountdownView fields, so
 * those fields cannot be private.
 */
public class OverlayCountdownView_ViewBinding implements Unbinder {
  private OverlayCountdownView target;

  public OverlayCountdownView_ViewBinding(OverlayCountdownView target, View source) {
    this.target = target;

    // The container is bound as a plain View, while the other two views are bound with a type
    // check.
    target.mCountdownTimeContainer = ViewFinder.findView(source, R.id.countdownTimeContainer, "field 'mCountdownTimeContainer'");
    target.mCountdownTime = ViewFinder.findViewAsType(source, R.id.countdownTime, "field 'mCountdownTime'", TextView.class);
    target.btnSkipCountdown = ViewFinder.findViewAsType(source, R.id.btnSkipCountdown, "field 'btnSkipCountdown'", Button.class);
  }
}

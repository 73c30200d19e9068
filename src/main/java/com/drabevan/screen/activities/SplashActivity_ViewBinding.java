/*
 * Binds the splash activity's root view and loading animation view from the given source view into
 * its fields, then unbind clears both fields and the stored target.
 */
package com.drabevan.screen.activities;

import android.view.View;

import butterknife.Unbinder;

import com.airbnb.lottie.LottieAnimationView;
import com.drabevan.screen.R;

import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.mRoot = Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.mLoadingAnimation = Utils.findRequiredViewAsType(source, R.id.loadingAnimation, "field 'mLoadingAnimation'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // Since target is nulled below, a second unbind call finds null here and throws, so bindings
    // clear only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mLoadingAnimation = null;
  }
}

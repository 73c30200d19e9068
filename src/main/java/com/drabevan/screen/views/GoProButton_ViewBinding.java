/*
 * Looks up the six child views of a GoProButton's layout by id and assigns them to its fields;
 * unbind only releases the target reference.
 */
package com.drabevan.screen.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.drabevan.screen.R;

import butterknife.internal.Utils;

public class GoProButton_ViewBinding implements Unbinder {
  private GoProButton target;

  public GoProButton_ViewBinding(GoProButton target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has the wrong type; the
    // string names the field in that error.
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
    target.mBackgroundShadow = Utils.findRequiredViewAsType(source, R.id.backgroundShadow, "field 'mBackgroundShadow'", ImageView.class);
    target.mForeground = Utils.findRequiredViewAsType(source, R.id.foreground, "field 'mForeground'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubTitle'", TextView.class);
    target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Clears only this holder's reference; the button's fields keep their views.
    this.target = null;
  }
}

/*
 * Looks up each annotated view of the AdMob configurator by its layout id inside the source view
 * and stores it in the matching field; unbind clears all of them. Utils.findRequiredView throws
 * when an id is absent, and the AsType variants also throw when the view has a different type,
 * naming the field in the message.
 */
package com.drabevan.screen.ads.admob;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.gms.ads.nativead.MediaView;
import com.drabevan.screen.R;

import butterknife.internal.Utils;

/**
 * Binding for {@link MainNativeAdConfigurator}.
 */
public class MainNativeAdConfigurator_ViewBinding implements Unbinder {

  private MainNativeAdConfigurator target;

  public MainNativeAdConfigurator_ViewBinding(MainNativeAdConfigurator target, View source) {
    this.target = target;

    target.mNativeAdContent = Utils.findRequiredView(source, R.id.native_ad_content, "field 'mNativeAdContent'");
    target.mMediaView = Utils.findRequiredViewAsType(source, R.id.native_ad_media, "field 'mMediaView'", MediaView.class);
    target.mMain = Utils.findRequiredViewAsType(source, R.id.native_ad_main, "field 'mMain'", ImageView.class);
    target.mAdHeadline = Utils.findRequiredViewAsType(source, R.id.native_ad_headline, "field 'mAdHeadline'", TextView.class);
    target.mAdBody = Utils.findRequiredViewAsType(source, R.id.native_ad_body, "field 'mAdBody'", TextView.class);
    target.mAdCallToAction = Utils.findRequiredViewAsType(source, R.id.native_ad_call_to_action, "field 'mAdCallToAction'", Button.class);
  }

  @Override
  public void unbind() {
    // Clearing target before nulling the fields makes a second unbind call throw instead of
    // running again.
    MainNativeAdConfigurator target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mNativeAdContent = null;
    target.mMediaView = null;
    target.mMain = null;
    target.mAdHeadline = null;
    target.mAdBody = null;
    target.mAdCallToAction = null;
  }
}

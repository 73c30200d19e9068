/*
 * Finds the four annotated views of the AppLovin configurator in the source view by id and assigns
 * them to its fields. The required-view lookups throw when an id is absent or has the wrong type.
 * unbind nulls the fields and may be called only once.
 */
package com.drabevan.screen.ads.applovin;

import android.view.View;
import android.widget.ImageView;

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
    target.mAdMediaGroup = Utils.findRequiredView(source, R.id.native_ad_media_group, "field 'mAdMediaGroup'");
    target.mMediaView = Utils.findRequiredViewAsType(source, R.id.native_ad_media, "field 'mMediaView'", MediaView.class);
    target.mMain = Utils.findRequiredViewAsType(source, R.id.native_ad_main, "field 'mMain'", ImageView.class);
  }

  @Override
  public void unbind() {
    MainNativeAdConfigurator target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // After this point a repeated unbind finds target null and throws.
    this.target = null;

    target.mNativeAdContent = null;
    target.mAdMediaGroup = null;
    target.mMediaView = null;
    target.mMain = null;
  }
}

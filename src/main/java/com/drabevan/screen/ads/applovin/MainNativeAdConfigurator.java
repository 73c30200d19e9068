/*
 * Shows an AppLovin MAX native ad inside a container and keeps its height within bounds. configure
 * first wraps the inflated layout in a MaxNativeAdView bound to the headline, body and
 * call-to-action ids, has the loader render the ad into it, and places it in the container.
 * Depending on whether a native ad and a main image exist, it then shows or hides the layout and
 * the media group, and puts the image into the static ImageView either directly or through Glide.
 * Finally it installs the same two height caps as the AdMob variant.
 */
package com.drabevan.screen.ads.applovin;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.google.android.gms.ads.nativead.MediaView;
import com.drabevan.screen.App;
import com.drabevan.screen.R;

import adcore.AdSource;
import adcore.AdViewConfigurator;
import adcore.LoadedAd;

import applovinad.ApplovinAdSource;
import applovinad.ApplovinLoadedAd;

/**
 * Binds native AppLovin (MAX) data into the main native ad layout.
 */
public class MainNativeAdConfigurator extends AdViewConfigurator {

  @BindView(R.id.native_ad_content)
  View mNativeAdContent;

  /**
   * This is the wrapper around the image; it is hidden whenever the ad has no main image.
   */
  @BindView(R.id.native_ad_media_group)
  View mAdMediaGroup;

  @BindView(R.id.native_ad_media)
  MediaView mMediaView;

  @BindView(R.id.native_ad_main)
  ImageView mMain;

  private final View adView;

  private final ViewGroup adContainer;

  /**
   * Media is shown through mMain in this layout, so the MediaView is hidden from the start.
   */
  public MainNativeAdConfigurator(View nativeAdView, ViewGroup container) {
    ButterKnife.bind(this, nativeAdView);
    this.adView = nativeAdView;
    this.adContainer = container;
    mMediaView.setVisibility(View.GONE);
  }

  @Override
  public void configure(AdSource adHolder, LoadedAd adData) {
    // Both casts assume the AppLovin source and the AppLovin loaded ad; any other types raise a
    // ClassCastException.
    MaxNativeAdLoader adLoader = ((ApplovinAdSource) adHolder).getNativeAdLoader();
    MaxAd ad = ((ApplovinLoadedAd) adData).getAd();
    MaxNativeAd nativeAd = ad.getNativeAd();
    // Rendering runs before the null check, so the container is cleared and the wrapper is added
    // even when the ad has no native data. In that case the layout is hidden below.
    renderNativeAd(adLoader, ad, adView, adContainer);
    if (nativeAd != null) {
      adView.setVisibility(View.VISIBLE);
      // Clearing first cancels any earlier Glide request into mMain, so an image still loading for
      // a previous ad cannot overwrite this one.
      com.bumptech.glide.Glide.with(adView).clear(mMain);
      if (nativeAd.getMainImage() != null) {
        // A drawable that is already available is set directly; otherwise Glide loads the image
        // from its URI.
        if (nativeAd.getMainImage().getDrawable() != null) {
          mMain.setImageDrawable(nativeAd.getMainImage().getDrawable());
        } else {
          com.bumptech.glide.Glide.with(adView).load(nativeAd.getMainImage().getUri()).into(mMain);
        }
        mAdMediaGroup.setVisibility(View.VISIBLE);
      } else {
        mAdMediaGroup.setVisibility(View.GONE);
      }

    } else {
      adView.setVisibility(View.GONE);
    }
    // The content view is capped first, because the ad layout's cap is derived from the content's
    // measured height.
    int contentMaxHeight = mNativeAdContent.getResources().getDimensionPixelSize(R.dimen.main_native_ad_content_max_height);
    limitHeightOnLayout(mNativeAdContent, contentMaxHeight);
    int heightExtra = adView.getResources().getDimensionPixelSize(R.dimen.main_native_ad_container_max_height_extra);
    limitHeightToViewOnLayout(adView, mNativeAdContent, heightExtra);
  }

  /**
   * The view is set back to WRAP_CONTENT and then clamped, once before the next draw and again
   * after every layout. Cancelling that first draw lets the capped height be applied before
   * anything is shown.
   */
  private void limitHeightOnLayout(View view, int maxHeightPx) {
    LayoutParams layoutParams = view.getLayoutParams();
    layoutParams.height = LayoutParams.WRAP_CONTENT;
    view.setLayoutParams(layoutParams);

    final Runnable clamp = () -> clampHeight(view, maxHeightPx);
    view.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        clamp.run();
        return false;
      }
    });
    view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        clamp.run();
      }
    });
  }

  /**
   * A view measured at or below maxHeightPx keeps its params; a taller one gets a fixed height
   * equal to the cap.
   */
  private static void clampHeight(View view, int maxHeightPx) {
    if (view.getMeasuredHeight() > maxHeightPx) {
      LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = maxHeightPx;
      view.setLayoutParams(layoutParams);
    }
  }

  private void limitHeightToViewOnLayout(View view, View referenceView, int heightExtraPx) {
    LayoutParams layoutParams = view.getLayoutParams();
    layoutParams.height = LayoutParams.WRAP_CONTENT;
    view.setLayoutParams(layoutParams);

    final Runnable clamp = () -> clampHeightToView(referenceView, view, heightExtraPx);
    view.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        clamp.run();
        return false;
      }
    });
    view.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        clamp.run();
      }
    });
  }

  /**
   * No cap is applied until the content has been measured. Once it has, a 280px content height
   * plus a 20px extra limits the layout to 300px.
   */
  private static void clampHeightToView(View referenceView, View view, int heightExtraPx) {
    int referenceHeight = referenceView.getMeasuredHeight();
    if (referenceHeight <= 0) {
      return;
    }
    int targetMaxHeight = referenceHeight + heightExtraPx;
    if (view.getMeasuredHeight() > targetMaxHeight) {
      LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = targetMaxHeight;
      view.setLayoutParams(layoutParams);
    }
  }

  private static void renderNativeAd(
      MaxNativeAdLoader nativeAdLoader,
      MaxAd ad,
      View intermediateNativeAdView,
      ViewGroup container) {
    // Each call replaces whatever ad the container held before.
    container.removeAllViews();

    // Intermediate ad views can already have parents, remove it before using.
    ViewParent intermediateAdViewParent = intermediateNativeAdView.getParent();
    // A view can have only one parent, and adding a view that still has a parent throws, so the
    // layout is detached from its old parent before it is wrapped.
    if (intermediateAdViewParent != null) ((ViewGroup) intermediateAdViewParent).removeView(intermediateNativeAdView);

    // Create a native ad view around the intermediate ad view, binding its title, body and call-to-action views.
    final MaxNativeAdViewBinder viewBinder = new MaxNativeAdViewBinder.Builder(intermediateNativeAdView)
        .setTitleTextViewId(R.id.native_ad_headline)
        .setBodyTextViewId(R.id.native_ad_body)
        .setCallToActionButtonId(R.id.native_ad_call_to_action)
        .build();
    // The binder tells the wrapper which child ids receive the title, body and call-to-action; the
    // wrapper is created with the layout's own context.
    final MaxNativeAdView maxNativeAdView = new MaxNativeAdView(viewBinder, intermediateNativeAdView.getContext());

    // Render Applovin native ad view
    try {
      // Render failures are logged and swallowed, and the wrapper is still added to the container.
      nativeAdLoader.render(maxNativeAdView, ad);
    } catch (Exception ex) {
      App.getController().logException(ex);
    }
    container.addView(maxNativeAdView);
  }

}

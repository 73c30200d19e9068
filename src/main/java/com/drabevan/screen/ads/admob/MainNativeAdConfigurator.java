/*
 * Fills a NativeAdView from an AdMob NativeAd and keeps its height within bounds. The constructor
 * binds the layout's child views into the annotated fields and hides the static image, so media is
 * shown only through the MediaView. configure registers the headline, body, call-to-action and
 * media views with the ad view, copies the ad's text into them and attaches the ad. It then
 * installs layout hooks that cap the content view at a fixed dimension and cap the whole ad view
 * at the content's measured height plus an extra dimension.
 */
package com.drabevan.screen.ads.admob;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.drabevan.screen.App;
import com.drabevan.screen.R;

import adcore.AdSource;
import adcore.AdViewConfigurator;
import adcore.LoadedAd;

import admobad.AdmobLoadedAd;

/**
 * Binds native AdMob data into the main native ad layout.
 */
public class MainNativeAdConfigurator extends AdViewConfigurator {

  /**
   * The fields are package-private so the binding class in the same package can assign them, and
   * they stay null until ButterKnife.bind runs in the constructor.
   */
  @BindView(R.id.native_ad_content)
  View mNativeAdContent;

  @BindView(R.id.native_ad_media)
  MediaView mMediaView;

  @BindView(R.id.native_ad_main)
  ImageView mMain;

  @BindView(R.id.native_ad_headline)
  TextView mAdHeadline;

  @BindView(R.id.native_ad_body)
  TextView mAdBody;

  @BindView(R.id.native_ad_call_to_action)
  Button mAdCallToAction;

  private final NativeAdView nativeAdView;

  /**
   * Binding must come first, because mMain is used right after it and would still be null before
   * it.
   */
  public MainNativeAdConfigurator(NativeAdView nativeAdView) {
    ButterKnife.bind(this, nativeAdView);
    this.nativeAdView = nativeAdView;
    mMain.setVisibility(View.GONE);
  }

  @Override
  public void configure(AdSource adHolder, LoadedAd adData) {
    // The cast assumes adData came from the AdMob source; any other LoadedAd raises a
    // ClassCastException here.
    NativeAd nativeAd = ((AdmobLoadedAd) adData).getAd();

    // The listener is installed before the media view is registered and filled. Any ImageView
    // child added to it after that point gets center-crop scaling on every layout change, and its
    // bounds follow the image's aspect ratio.
    mMediaView.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
      @Override
      public void onChildViewAdded(final View parent, View child) {
        if (child instanceof ImageView) {

          ImageView imageView = (ImageView) child;
          imageView.addOnLayoutChangeListener(
              (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                  applyCenterCrop(imageView, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
          imageView.setAdjustViewBounds(true);
        }
      }

      @Override
      public void onChildViewRemoved(View parent, View child) {
      }

    });
    nativeAdView.setMediaView(mMediaView);

    // The views are registered first and then read back through the ad view's getters, so the text
    // lands in exactly the views the ad view holds.
    nativeAdView.setHeadlineView(mAdHeadline);
    nativeAdView.setBodyView(mAdBody);
    nativeAdView.setCallToActionView(mAdCallToAction);

    ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
    ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
    ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

    // A failure while attaching the ad is only logged: the text already set stays in place, and
    // the height limits below are still installed.
    try {
      nativeAdView.setNativeAd(nativeAd);
    } catch (Exception ex) {
      App.getController().logException(ex);
    }
    // The content view is limited first, because the ad view's cap is derived from the content's
    // measured height.
    int contentMaxHeight = mNativeAdContent.getResources().getDimensionPixelSize(R.dimen.main_native_ad_content_max_height);
    limitHeightOnLayout(mNativeAdContent, contentMaxHeight);
    int heightExtra =
        nativeAdView.getResources().getDimensionPixelSize(R.dimen.main_native_ad_container_max_height_extra);
    limitHeightToViewOnLayout(nativeAdView, mNativeAdContent, heightExtra);
  }

  /**
   * The height is reset to WRAP_CONTENT so the view measures at its natural size before any
   * clamping. The pre-draw listener runs once and removes itself; returning false cancels that
   * draw pass, so the clamped height is laid out before the frame is shown. The global-layout
   * listener stays attached and re-checks the height after every later layout.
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
   * This only shrinks the view. With a 250px cap, a view measured at 300px gets a fixed height of
   * 250px, while a view measured at 200px keeps its current params.
   */
  private static void clampHeight(View view, int maxHeightPx) {
    if (view.getMeasuredHeight() > maxHeightPx) {
      LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = maxHeightPx;
      view.setLayoutParams(layoutParams);
    }
  }

  /**
   * Scale the media image to fill the frame without distorting the aspect ratio (center-crop).
   */
  private static void applyCenterCrop(ImageView imageView, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    // The layout-change arguments are not used; each call sets CENTER_CROP, which scales the image
    // to fill the view and crops whatever overflows.
    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
  }

  /**
   * This uses the same one-shot pre-draw and persistent global-layout pattern as
   * limitHeightOnLayout, but the cap comes from another view's height.
   */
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

  private static void clampHeightToView(View referenceView, View view, int heightExtraPx) {
    int referenceHeight = referenceView.getMeasuredHeight();
    // A measured height of zero or less means the reference view has not been measured yet, so no
    // cap is applied until a later layout pass.
    if (referenceHeight <= 0) {
      return;
    }
    // For example, content measured at 300px with an extra of 40px gives a cap of 340px. An ad
    // view measured at 400px is then set to 340px, while one measured at 320px is left unchanged.
    int targetMaxHeight = referenceHeight + heightExtraPx;
    if (view.getMeasuredHeight() > targetMaxHeight) {
      LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.height = targetMaxHeight;
      view.setLayoutParams(layoutParams);
    }
  }

}

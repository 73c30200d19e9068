// Stand-in for AppLovin MAX (an ad service that is not rebuilt here): renders a loaded native ad's texts into a
// MaxNativeAdView.
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdLoader {

    /** Returns false when the ad has no native assets to render. */
    public boolean render(MaxNativeAdView nativeAdView, MaxAd ad) {
        MaxNativeAd nativeAd = ad.getNativeAd();
        if (nativeAd == null) {
            return false;
        }
        if (nativeAdView.getTitleTextView() != null) {
            nativeAdView.getTitleTextView().setText(nativeAd.getTitle());
        }
        if (nativeAdView.getBodyTextView() != null) {
            nativeAdView.getBodyTextView().setText(nativeAd.getBody());
        }
        if (nativeAdView.getCallToActionButton() != null) {
            nativeAdView.getCallToActionButton().setText(nativeAd.getCallToAction());
        }
        return true;
    }
}

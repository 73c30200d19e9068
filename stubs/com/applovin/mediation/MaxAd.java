// Stand-in for AppLovin MAX (an ad service that is not rebuilt here): a loaded MAX ad.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

public interface MaxAd {

    MaxNativeAd getNativeAd();
}

// Stand-in for Google Mobile Ads (AdMob, a service that is not rebuilt here): a loaded native ad's assets.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract MediaContent getMediaContent();
}

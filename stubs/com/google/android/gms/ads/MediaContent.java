// Stand-in for Google Mobile Ads (AdMob, a service that is not rebuilt here): the media of a native ad; here only
// its main image.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

public interface MediaContent {

    Drawable getMainImage();
}

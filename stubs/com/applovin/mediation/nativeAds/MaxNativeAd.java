// Stand-in for AppLovin MAX (an ad service that is not rebuilt here): a native ad's assets.
package com.applovin.mediation.nativeAds;

import android.graphics.drawable.Drawable;
import android.net.Uri;

/**
 * Keeps only a title, body, call to action and main image; the AppLovin class also carries assets
 * such as an icon, advertiser and media view, which this stub lacks.
 */
public class MaxNativeAd {

    private final String title;
    private final String body;
    private final String callToAction;
    private final MaxNativeAdImage mainImage;

    private MaxNativeAd(Builder builder) {
        title = builder.title;
        body = builder.body;
        callToAction = builder.callToAction;
        mainImage = builder.mainImage;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public MaxNativeAdImage getMainImage() {
        return mainImage;
    }

    public static class MaxNativeAdImage {

        private final Drawable drawable;

        public MaxNativeAdImage(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        /** The test ad's image is always a ready drawable, so there is no address to load it from. */
        public Uri getUri() {
            return null;
        }
    }

    public static class Builder {

        private String title;
        private String body;
        private String callToAction;
        private MaxNativeAdImage mainImage;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            this.callToAction = callToAction;
            return this;
        }

        public Builder setMainImage(MaxNativeAdImage mainImage) {
            this.mainImage = mainImage;
            return this;
        }

        public MaxNativeAd build() {
            return new MaxNativeAd(this);
        }
    }
}

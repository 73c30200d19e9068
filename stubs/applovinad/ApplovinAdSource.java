// Stand-in for the maker's ad layer over AppLovin MAX (the ad service, not rebuilt here): serves the plain test ad as
// a MAX native ad, and keeps the loader that renders it.
package applovinad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;

import adcore.AdSource;
import adcore.TestAd;

public class ApplovinAdSource extends AdSource {

    private final Context context;
    private final MaxNativeAdLoader nativeAdLoader = new MaxNativeAdLoader();

    public ApplovinAdSource(Context context) {
        this.context = context.getApplicationContext();
    }

    public MaxNativeAdLoader getNativeAdLoader() {
        return nativeAdLoader;
    }

    @Override
    public void load(Listener listener) {
        MaxNativeAd nativeAd = new MaxNativeAd.Builder()
                .setTitle(TestAd.HEADLINE)
                .setBody(TestAd.BODY)
                .setCallToAction(TestAd.CALL_TO_ACTION)
                .setMainImage(new MaxNativeAd.MaxNativeAdImage(TestAd.createMainImage(context.getResources())))
                .build();
        MaxAd ad = () -> nativeAd;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new ApplovinLoadedAd(ad)));
    }
}

// Stand-in for the maker's ad layer over AdMob (the ad service, not rebuilt here): serves the plain test ad as an
// AdMob native ad.
package admobad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.NativeAd;

import adcore.AdSource;
import adcore.TestAd;

public class AdmobAdSource extends AdSource {

    private final Context context;

    public AdmobAdSource(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void load(Listener listener) {
        Drawable mainImage = TestAd.createMainImage(context.getResources());
        NativeAd ad = new NativeAd() {
            @Override
            public String getHeadline() {
                return TestAd.HEADLINE;
            }

            @Override
            public String getBody() {
                return TestAd.BODY;
            }

            @Override
            public String getCallToAction() {
                return TestAd.CALL_TO_ACTION;
            }

            @Override
            public MediaContent getMediaContent() {
                return () -> mainImage;
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(new AdmobLoadedAd(ad)));
    }
}

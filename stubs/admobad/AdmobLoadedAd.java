// Stand-in for the maker's ad layer over AdMob (the ad service, not rebuilt here): a loaded AdMob native ad.
package admobad;

import com.google.android.gms.ads.nativead.NativeAd;

import adcore.LoadedAd;

public class AdmobLoadedAd extends LoadedAd {

    private final NativeAd ad;

    public AdmobLoadedAd(NativeAd ad) {
        this.ad = ad;
    }

    public NativeAd getAd() {
        return ad;
    }
}

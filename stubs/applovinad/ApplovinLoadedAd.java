// Stand-in for the maker's ad layer over AppLovin MAX (the ad service, not rebuilt here): a loaded MAX ad.
package applovinad;

import com.applovin.mediation.MaxAd;

import adcore.LoadedAd;

public class ApplovinLoadedAd extends LoadedAd {

    private final MaxAd ad;

    public ApplovinLoadedAd(MaxAd ad) {
        this.ad = ad;
    }

    public MaxAd getAd() {
        return ad;
    }
}

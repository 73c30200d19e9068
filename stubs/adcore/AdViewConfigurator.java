// Stand-in for the maker's ad layer (the ad service, not rebuilt here): binds a loaded ad into an app's ad view.
package adcore;

public abstract class AdViewConfigurator {

    public abstract void configure(AdSource adSource, LoadedAd loadedAd);
}

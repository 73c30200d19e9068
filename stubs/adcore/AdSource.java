// Stand-in for the maker's ad layer (the ad service, not rebuilt here): where the ads of one engine come from.
// Each source serves the plain test ad (TestAd), delivered on the main thread as a real load would be.
package adcore;

public abstract class AdSource {

    /** Called on the main thread once the ad is ready. */
    public interface Listener {
        void onAdLoaded(LoadedAd ad);
    }

    public abstract void load(Listener listener);
}

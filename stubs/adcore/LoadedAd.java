// Stand-in for the maker's ad layer (the ad service, not rebuilt here): an ad that an AdSource has loaded.
package adcore;

public abstract class LoadedAd {
}

package ads;

/**
 * Ad unit ids.
 */
public final class AdUnits {

    /** The rewarded ad of the paywall: Google's public test unit for rewarded ads. */
    public static final String REWARDED = "ca-app-pub-3940256099942544/5224354917";

    private AdUnits() {
    }
}

// Stand-in for the maker's paywall library (not served): what to preload for a paywall placement.
package wd;

import com.prometheusinteractive.billing.paywall.model.PaywallSetup;

public final class PaywallRequest {

    private final String placement;
    private final PaywallSetup setup;
    private final boolean preload;

    public PaywallRequest(String placement, PaywallSetup setup, boolean preload) {
        this.placement = placement;
        this.setup = setup;
        this.preload = preload;
    }

    public String getPlacement() {
        return placement;
    }
}

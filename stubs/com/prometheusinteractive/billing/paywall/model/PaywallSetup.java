// Stand-in for the maker's paywall library model (not served, not rebuilt here): what a paywall is opened with.
package com.prometheusinteractive.billing.paywall.model;

import androidx.annotation.Nullable;

public class PaywallSetup {

    private final String offeringId;
    private final String source;
    private final String variant;
    private final boolean refreshConfig;

    public PaywallSetup(@Nullable String offeringId, @Nullable String source, @Nullable String variant,
                        boolean refreshConfig) {
        this.offeringId = offeringId;
        this.source = source;
        this.variant = variant;
        this.refreshConfig = refreshConfig;
    }

    /** The store offering of the product sold; null means the store's default offering. */
    @Nullable
    public String getOfferingId() {
        return offeringId;
    }

    /** Where the paywall was opened from, for analytics. */
    @Nullable
    public String getSource() {
        return source;
    }

    /** Which paywall design shows. */
    @Nullable
    public String getVariant() {
        return variant;
    }

    /** Whether the paywall waits for fresh remote config before it shows. */
    public boolean isRefreshConfig() {
        return refreshConfig;
    }
}

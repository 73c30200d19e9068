// Stand-in for RevenueCat's SubscriptionOption (the billing service is not rebuilt here; see store.StoreClient): the
// offer a subscription is bought with, holding its free phase when it has a trial.
package com.revenuecat.purchases.models;

import androidx.annotation.Nullable;

public class SubscriptionOption {

    private final PricingPhase freePhase;

    public SubscriptionOption(@Nullable PricingPhase freePhase) {
        this.freePhase = freePhase;
    }

    /** The free trial phase; null without a trial. */
    @Nullable
    public PricingPhase getFreePhase() {
        return freePhase;
    }
}

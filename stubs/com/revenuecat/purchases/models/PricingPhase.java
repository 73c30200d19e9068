// Stand-in for RevenueCat's PricingPhase (the billing service is not rebuilt here; see store.StoreClient): one phase of
// a subscription offer, here the free trial.
package com.revenuecat.purchases.models;

import androidx.annotation.NonNull;

public class PricingPhase {

    private final Period billingPeriod;

    public PricingPhase(@NonNull Period billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    @NonNull
    public Period getBillingPeriod() {
        return billingPeriod;
    }
}

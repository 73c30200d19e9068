// Stand-in for RevenueCat's Period (the billing service is not rebuilt here; see store.StoreClient): a billing period
// as an ISO-8601 duration such as "P1Y" or "P3D".
package com.revenuecat.purchases.models;

import androidx.annotation.NonNull;

public class Period {

    private final String iso8601;

    public Period(@NonNull String iso8601) {
        this.iso8601 = iso8601;
    }

    @NonNull
    public String getIso8601() {
        return iso8601;
    }
}

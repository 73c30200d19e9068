// Stand-in for RevenueCat's ProductType (the billing service is not rebuilt here; see store.StoreClient).
package com.revenuecat.purchases;

public enum ProductType {
    /** A subscription. */
    SUBS,
    /** A one-time in-app product. */
    INAPP
}

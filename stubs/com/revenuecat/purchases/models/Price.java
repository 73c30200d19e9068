// Stand-in for RevenueCat's Price (the billing service is not rebuilt here; see store.StoreClient).
package com.revenuecat.purchases.models;

import androidx.annotation.NonNull;

public class Price {

    private final long amountMicros;
    private final String currencyCode;

    public Price(long amountMicros, @NonNull String currencyCode) {
        this.amountMicros = amountMicros;
        this.currencyCode = currencyCode;
    }

    /** The price in millionths of the currency unit: 4990000 is 4.99. */
    public long getAmountMicros() {
        return amountMicros;
    }

    /** ISO 4217 code, e.g. "USD". */
    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }
}

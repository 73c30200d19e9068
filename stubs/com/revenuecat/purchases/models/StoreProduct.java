// Stand-in for RevenueCat's StoreProduct (the billing service is not rebuilt here; see store.StoreClient): a product
// of the store catalog.
package com.revenuecat.purchases.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.revenuecat.purchases.ProductType;

public class StoreProduct {

    private final String id;
    private final ProductType type;
    private final Price price;
    private final Period period;
    private final SubscriptionOption defaultOption;

    public StoreProduct(@NonNull String id, @NonNull ProductType type, @NonNull Price price, @Nullable Period period,
                        @Nullable SubscriptionOption defaultOption) {
        this.id = id;
        this.type = type;
        this.price = price;
        this.period = period;
        this.defaultOption = defaultOption;
    }

    /** The store id; a subscription's carries its base plan, as in "pro_yearly:yearly". */
    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public ProductType getType() {
        return type;
    }

    @NonNull
    public Price getPrice() {
        return price;
    }

    /** The billing period of a subscription; null for an in-app product. */
    @Nullable
    public Period getPeriod() {
        return period;
    }

    /** The offer a subscription is bought with; null for an in-app product. */
    @Nullable
    public SubscriptionOption getDefaultOption() {
        return defaultOption;
    }
}

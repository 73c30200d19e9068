package com.drabevan.screen.testing;

import org.robolectric.util.ReflectionHelpers;

import store.StoreClient;

/** Test code alone switches the store stand-in between paid and unpaid (its default). */
public final class TestStore {

    private TestStore() {
    }

    public static void setPaid(boolean paid) {
        ReflectionHelpers.setStaticField(StoreClient.class, "paid", paid);
        ReflectionHelpers.setStaticField(StoreClient.class, "purchasedProductId", null);
    }
}

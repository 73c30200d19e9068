// Stand-in for the maker's store layer (the billing service, not rebuilt here; see store.StoreClient): reports a
// completed purchase to the app's analytics, once Pro is confirmed.
package store;

import androidx.annotation.NonNull;

import com.drabevan.screen.App;
import com.revenuecat.purchases.models.StoreProduct;

import java.util.Locale;

import logging.Logger;

public final class PurchaseReporter {

    private PurchaseReporter() {
    }

    public static void reportPurchase(@NonNull StoreProduct product, @NonNull App.Controller controller) {
        Logger.info("Purchase of %s for %d micros %s", product.getId(), product.getPrice().getAmountMicros(),
                product.getPrice().getCurrencyCode());
        controller.logEvent("purchase_" + product.getType().name().toLowerCase(Locale.US));
    }
}

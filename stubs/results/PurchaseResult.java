// Stand-in for the maker's store layer (the billing service, not rebuilt here; see store.StoreClient): a completed
// purchase.
package results;

import androidx.annotation.NonNull;

public final class PurchaseResult {

    private final String productId;

    public PurchaseResult(@NonNull String productId) {
        this.productId = productId;
    }
}

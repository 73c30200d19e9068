// Stand-in for the maker's store layer (the billing service, not rebuilt here; see store.StoreClient): a purchase of
// one product from an activity.
package operations;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class PurchaseParams {

    private final Activity activity;
    private final String placement;
    private final String productId;

    public PurchaseParams(@NonNull Activity activity, @Nullable String placement, @Nullable String productId) {
        this.activity = activity;
        this.placement = placement;
        this.productId = productId;
    }

    /** The store id of the product; null when there was none to buy. */
    @Nullable
    public String getProductId() {
        return productId;
    }
}

// Stand-in for the maker's store layer (the billing service, not rebuilt here; see store.StoreClient): which offering's
// products to load.
package operations;

import androidx.annotation.Nullable;

public final class ProductsParams {

    final String offeringId;
    final boolean refresh;

    /**
     * @param offeringId the offering; null or empty means the store's default offering
     * @param refresh    ask the store again rather than use cached products (the catalog file is read every time)
     */
    public ProductsParams(@Nullable String offeringId, boolean refresh) {
        this.offeringId = offeringId;
        this.refresh = refresh;
    }

    @Nullable
    public String getOfferingId() {
        return offeringId;
    }
}

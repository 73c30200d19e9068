// Stand-in for the maker's store layer (the billing service, not rebuilt here; see store.StoreClient): buys the
// product named by the params.
package operations;

import results.PurchaseResult;

public interface PurchaseOperation extends Operation<PurchaseParams, PurchaseResult> {
}

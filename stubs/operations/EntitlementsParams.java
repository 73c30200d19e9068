// Stand-in for the maker's store layer (the billing service, not rebuilt here; see store.StoreClient): an entitlements
// query. The caller shows its own progress overlay; the flag only travels with the request.
package operations;

public final class EntitlementsParams {

    final boolean showOverlay;

    public EntitlementsParams(boolean showOverlay) {
        this.showOverlay = showOverlay;
    }
}

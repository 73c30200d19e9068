// Stand-in for the maker's store layer (the billing service, not rebuilt here; see store.StoreClient): one store
// request, run by execution.OperationRunner.
package operations;

public interface Operation<P, R> {

    R execute(P params) throws Exception;
}

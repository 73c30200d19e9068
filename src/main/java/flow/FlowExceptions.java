/*
 * checkOwnership rethrows the exception unless its owner is the given object by reference; on a
 * match it returns normally.
 */
package flow;

public final class FlowExceptions
{
    public static final void checkOwnership(AbortFlowException $this$checkOwnership, ag.e_2<?> owner)
    {
        if ($this$checkOwnership.owner != owner)
        {
            throw $this$checkOwnership;
        }
    }
}

/*
 * Cancellation exception tagged with the owner passed in, so the catcher can tell its own abort
 * from others; fillInStackTrace leaves an empty trace, which keeps throwing cheap.
 */
package flow;

import java.util.concurrent.CancellationException;

public final class AbortFlowException extends CancellationException
{
    public final transient ag.e_2<?> owner;

    public AbortFlowException(ag.e_2<?> owner)
    {
        super("Flow was aborted, no more elements needed");
        this.owner = owner;
    }

    @Override
    public Throwable fillInStackTrace()
    {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}

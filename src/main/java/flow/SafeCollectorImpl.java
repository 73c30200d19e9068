/*
 * b0_2 subclass whose P returns true for any bg.j_2 cause and otherwise returns the result of K.
 */
package flow;

import cg.b0_2;

final class SafeCollectorImpl<T> extends b0_2<T>
{
    public SafeCollectorImpl(ef.g_2 context, ef.d_2<? super T> continuation)
    {
        super(context, continuation);
    }

    @Override
    public boolean P(Throwable cause)
    {
        if (cause instanceof bg.j_2)
        {
            return true;
        }
        return this.K(cause);
    }
}

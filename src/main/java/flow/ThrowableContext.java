/*
 * An ef.g_2 that stores a Throwable in a public field and passes a0, b, p0 and y0 straight to the
 * wrapped context, so lookups and folds behave as on that context. The results of a0 and y0 come
 * from the wrapped context and no longer carry the throwable.
 */
package flow;

public final class ThrowableContext implements ef.g_2
{
    private final ef.g_2 context;
    public final Throwable throwable;

    public ThrowableContext(Throwable throwable, ef.g_2 context)
    {
        this.throwable = throwable;
        this.context = context;
    }

    @Override
    public ef.g_2 a0(ef.g_2 context)
    {
        return this.context.a0(context);
    }

    @Override
    public <E extends ef.g_2.b_2> E b(ef.g_2.c_2<E> key)
    {
        return this.context.b(key);
    }

    @Override
    public <R> R p0(R initial, nf.p_2<? super R, ? super ef.g_2.b_2, ? extends R> operation)
    {
        return this.context.p0(initial, operation);
    }

    @Override
    public ef.g_2 y0(ef.g_2.c_2<?> key)
    {
        return this.context.y0(key);
    }
}

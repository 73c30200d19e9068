/*
 * Singleton ag.e_2 whose emit discards each value and returns h0_2.a at once, without using the
 * continuation.
 */
package flow;

import ze.h0_2;

public final class NoOpCollector implements ag.e_2<Object>
{
    public static final NoOpCollector INSTANCE = new NoOpCollector();

    private NoOpCollector()
    {
    }

    @Override
    public Object emit(Object value, ef.d_2<? super h0_2> continuation)
    {
        return h0_2.a;
    }
}

/*
 * Integer holder built on ag.x_2 with 1, Integer.MAX_VALUE and DROP_OLDEST, then seeded through
 * c(initial). getValue and addToValue both lock this, so an add reads and writes as one step.
 */
package flow;

import ag.f0_2;

final class IntStateFlow extends ag.x_2<Integer> implements f0_2<Integer>
{
    public IntStateFlow(int initial)
    {
        super(1, Integer.MAX_VALUE, zf.a_2.DROP_OLDEST);
        c(initial);
    }

    @Override
    public Integer getValue()
    {
        synchronized (this)
        {
            return ((Number) M()).intValue();
        }
    }

    public final boolean addToValue(int delta)
    {
        synchronized (this)
        {
            return c(((Number) M()).intValue() + delta);
        }
    }
}

/*
 * Two abstract operations keyed by an owner: allocate returns a boolean, and free returns an
 * ef.d_2 array.
 */
package flow;

import ze.h0_2;

public abstract class SlotManager<F>
{
    public abstract boolean allocate(F owner);

    public abstract ef.d_2<h0_2>[] free(F owner);
}

/*
 * Shared zero-length ef.d_2 array that callers can return instead of allocating another.
 */
package flow;

import ze.h0_2;

public final class FlowConstants
{
    public static final ef.d_2<h0_2>[] EMPTY_CONTINUATIONS = new ef.d_2[0];
}

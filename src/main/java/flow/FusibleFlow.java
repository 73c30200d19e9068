/*
 * Extends ag.d_2 with fuse, which takes a context, a capacity and an overflow mode, and
 * DefaultImpls fills in the arguments a caller leaves out.
 */
package flow;

public interface FusibleFlow<T> extends ag.d_2<T>
{
    ag.d_2<T> fuse(ef.g_2 context, int capacity, zf.a_2 bufferOverflow);

    public final class DefaultImpls
    {
        /**
         * Mask bits mark omitted arguments: 1 is the context, 2 the capacity and 4 the overflow
         * mode. For example, mask 6 keeps the given context but passes capacity -3 and SUSPEND. A
         * non-null handler is refused.
         */
        public static ag.d_2 fuse$default(FusibleFlow fusibleFlow, ef.g_2 context, int capacity, zf.a_2 bufferOverflow, int mask, Object handler)
        {
            if (handler != null)
            {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fuse");
            }
            if ((mask & 1) != 0)
            {
                context = ef.h_2.b;
            }
            if ((mask & 2) != 0)
            {
                capacity = -3;
            }
            if ((mask & 4) != 0)
            {
                bufferOverflow = zf.a_2.SUSPEND;
            }
            return fusibleFlow.fuse(context, capacity, bufferOverflow);
        }
    }
}

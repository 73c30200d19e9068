/*
 * Passes each emitted value to n on the zf.u_2 held in channel. If n returns the ff.b_2.f()
 * marker, that marker is handed back unchanged; any other result becomes h0_2.a.
 */
package flow;

import ze.h0_2;

public final class SendingCollector<T> implements ag.e_2<T>
{
    private final zf.u_2<T> channel;

    public SendingCollector(zf.u_2<? super T> channel)
    {
        this.channel = (zf.u_2<T>) channel;
    }

    @Override
    public Object emit(T value, ef.d_2<? super h0_2> continuation)
    {
        Object result = this.channel.n(value, continuation);
        if (result == ff.b_2.f())
        {
            return result;
        }
        return h0_2.a;
    }
}

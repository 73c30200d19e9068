/*
 * Singleton implementing ef.d_2 whose context is ef.h_2.b, fixed at class load, and whose
 * resumeWith ignores every result it receives.
 */
package flow;

final class EmptyContinuation implements ef.d_2<Object>
{
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    private static final ef.g_2 context;

    static
    {
        ef.g_2 emptyContext = ef.h_2.b;
        context = emptyContext;
    }

    private EmptyContinuation()
    {
    }

    @Override
    public ef.g_2 getContext()
    {
        return context;
    }

    @Override
    public void resumeWith(Object result)
    {
    }
}

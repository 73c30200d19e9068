/*
 * getHorizontalWeight returns d() and getVerticalWeight returns i() of a DivLayoutParams; each
 * goes through a private helper that only forwards the call, and both return float.
 */
package widget;

import com.yandex.div.internal.widget.DivLayoutParams;

public final class DivLayoutParamsKt
{
    public static final float getHorizontalWeight(DivLayoutParams divLayoutParams)
    {
        return readWidthWeight(divLayoutParams);
    }

    public static final float getVerticalWeight(DivLayoutParams divLayoutParams)
    {
        return readHeightWeight(divLayoutParams);
    }

    private static final float readWidthWeight(DivLayoutParams divLayoutParams)
    {
        return divLayoutParams.d();
    }

    private static final float readHeightWeight(DivLayoutParams divLayoutParams)
    {
        return divLayoutParams.i();
    }
}

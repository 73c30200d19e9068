/*
 * copyLayoutParams changes the target in place and returns it. When the source is not null, it
 * copies width and height; it copies margins only when both objects are MarginLayoutParams, and
 * two DivLayoutParams values only when both are DivLayoutParams. Each check is separate, so a pair
 * of mismatched types still gets its size copied.
 */
package widget;

import android.view.ViewGroup;

import com.yandex.div.internal.widget.DivLayoutParams;

public final class LayoutParamsUtils
{
    /**
     * Copies size, margins and div-specific values from source into target and returns target.
     */
    public static final ViewGroup.LayoutParams copyLayoutParams(ViewGroup.LayoutParams target, ViewGroup.LayoutParams source)
    {
        return copyLayoutParamsImpl(target, source);
    }

    private static final ViewGroup.LayoutParams copyLayoutParamsImpl(ViewGroup.LayoutParams target, ViewGroup.LayoutParams source)
    {
        // A null source returns the target unchanged; a null target with a non-null source throws
        // NullPointerException on the next line.
        if (source == null) return target;
        target.width = source.width;
        target.height = source.height;

        if (target instanceof ViewGroup.MarginLayoutParams && source instanceof ViewGroup.MarginLayoutParams)
        {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) target;
            ViewGroup.MarginLayoutParams marginSource = (ViewGroup.MarginLayoutParams) source;
            marginParams.leftMargin = marginSource.leftMargin;
            marginParams.topMargin = marginSource.topMargin;
            marginParams.rightMargin = marginSource.rightMargin;
            marginParams.bottomMargin = marginSource.bottomMargin;

            // Start and end margins are copied only when the source uses relative margins;
            // otherwise the target keeps its own. For example, a source with start 16 passes 16 as
            // the start even if its leftMargin differs.
            if (marginSource.isMarginRelative())
            {
                marginParams.setMarginStart(marginSource.getMarginStart());
                marginParams.setMarginEnd(marginSource.getMarginEnd());
            }
        }

        if (target instanceof DivLayoutParams && source instanceof DivLayoutParams)
        {
            DivLayoutParams divLayoutParamsTarget = (DivLayoutParams) target;
            DivLayoutParams divLayoutParamsSource = (DivLayoutParams) source;
            // Only f() and e() are copied, into p and o; the target's other DivLayoutParams values
            // stay as they were.
            divLayoutParamsTarget.p(divLayoutParamsSource.f());
            divLayoutParamsTarget.o(divLayoutParamsSource.e());
        }

        return target;
    }
}

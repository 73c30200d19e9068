/*
 * Builds property objects for View subclasses and wraps View.MeasureSpec for measuring code.
 * observableViewProperty and validatedViewProperty return bc.b_2 and bc.c_2 instances typed as
 * kotlin.properties.c_2 over View, and each $default variant applies the omitted second argument.
 * The other helpers check a spec's mode or build a spec from a size.
 */
package widget;

import android.view.View;

import nf.l_2;

public final class ViewPropertiesKt
{
    public static final <T> kotlin.properties.c_2<View, T> observableViewProperty(T initialValue, l_2<? super T, ? extends T> finalAction)
    {
        return new bc.b_2<>(initialValue, finalAction);
    }

    // Default-argument bridge: bit 2 of the mask drops the second argument
    public static kotlin.properties.c_2 observableViewProperty$default(Object initialValue, l_2 finalAction, int mask, Object marker)
    {
        // For example, mask 2 passes null even if a function was given, while mask 0 keeps it;
        // marker is ignored.
        if ((mask & 2) != 0) finalAction = null;

        return observableViewProperty(initialValue, finalAction);
    }

    public static final <T> kotlin.properties.c_2<View, T> validatedViewProperty(T initialValue, l_2<? super T, ? extends T> validator)
    {
        return new bc.c_2<>(initialValue, validator);
    }

    // Default-argument bridge: bit 2 of the mask drops the second argument
    public static kotlin.properties.c_2 validatedViewProperty$default(Object initialValue, l_2 validator, int mask, Object marker)
    {
        // Same rule as the observable bridge: mask 2 replaces validator with null, and marker is
        // ignored.
        if ((mask & 2) != 0) validator = null;

        return validatedViewProperty(initialValue, validator);
    }

    public static final boolean isExactlyMode(int measureSpec)
    {
        // Only the mode part of the spec is compared, so the size stored in it does not affect the
        // result.
        return View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.EXACTLY;
    }

    public static final boolean isUnspecifiedMode(int measureSpec)
    {
        return View.MeasureSpec.getMode(measureSpec) == View.MeasureSpec.UNSPECIFIED;
    }

    public static final int makeAtMostSpec(int size)
    {
        // For example, makeAtMostSpec(200) gives a spec whose getSize is 200 and whose mode is
        // AT_MOST.
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.AT_MOST);
    }

    public static final int makeExactSpec(int size)
    {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

    public static final int makeUnspecifiedSpec()
    {
        // Size 0 is used, since an UNSPECIFIED spec puts no limit on the size.
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }
}

/*
 * Connects NuePage1Fragment's next button to onNextButtonClicked through a debouncing click
 * listener, which filters out rapid repeat taps. The button is kept in a field so that unbind can
 * detach it.
 */
package com.drabevan.screen.fragments;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

import com.drabevan.screen.R;

public class NuePage1Fragment_ViewBinding implements Unbinder {

    private NuePage1Fragment target;
    private View nextButtonView;

    public NuePage1Fragment_ViewBinding(NuePage1Fragment nuePage1Fragment, View view) {
        this.target = nuePage1Fragment;
        // Throws if the layout has no nextButton. The text names the handler in that error.
        this.nextButtonView = Utils.findRequiredView(view, R.id.nextButton, "method 'onNextButtonClicked'");
        this.nextButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                nuePage1Fragment.onNextButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws. Detaching the listener stops the button from calling into the
        // fragment after unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        nextButtonView.setOnClickListener(null);
        nextButtonView = null;
    }
}

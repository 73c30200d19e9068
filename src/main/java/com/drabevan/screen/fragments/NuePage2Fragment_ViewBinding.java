/*
 * Connects NuePage2Fragment's got-it button to onGotItButtonClicked through a debouncing click
 * listener, which filters out rapid repeat taps. The button is kept in a field so that unbind can
 * detach it.
 */
package com.drabevan.screen.fragments;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

import com.drabevan.screen.R;

public class NuePage2Fragment_ViewBinding implements Unbinder {

    private NuePage2Fragment target;
    private View gotItButtonView;

    public NuePage2Fragment_ViewBinding(NuePage2Fragment nuePage2Fragment, View view) {
        this.target = nuePage2Fragment;
        // Throws if the layout has no gotItButton. The text names the handler in that error.
        this.gotItButtonView = Utils.findRequiredView(view, R.id.gotItButton, "method 'onGotItButtonClicked'");
        this.gotItButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                nuePage2Fragment.onGotItButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws. Detaching the listener stops the button from calling into the
        // fragment after unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        gotItButtonView.setOnClickListener(null);
        gotItButtonView = null;
    }
}

/*
 * Connects NuePage3Fragment's grant-permissions button to onGrantPermissionsButtonClicked through
 * a debouncing click listener, which filters out rapid repeat taps. The button is kept in a field
 * so that unbind can detach its listener.
 */
package com.drabevan.screen.fragments;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import butterknife.Unbinder;

import com.drabevan.screen.R;

public class NuePage3Fragment_ViewBinding implements Unbinder {

    private NuePage3Fragment target;
    private View grantPermissionsButtonView;

    public NuePage3Fragment_ViewBinding(NuePage3Fragment nuePage3Fragment, View view) {
        this.target = nuePage3Fragment;
        // Throws if the layout has no grantPermissionsButton. The text names the handler in that
        // error.
        this.grantPermissionsButtonView = Utils.findRequiredView(view, R.id.grantPermissionsButton, "method 'onGrantPermissionsButtonClicked'");
        this.grantPermissionsButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                nuePage3Fragment.onGrantPermissionsButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws. Detaching the listener stops the button from calling into the
        // fragment after unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        grantPermissionsButtonView.setOnClickListener(null);
        grantPermissionsButtonView = null;
    }
}

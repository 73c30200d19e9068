package com.drabevan.screen.fragments;

import a2.b_2;
import a2.c_2;

import android.view.View;

import butterknife.Unbinder;

import com.drabevan.screen.R;

/**
 * Binds the grant-permissions button to NuePage3Fragment.onGrantPermissionsButtonClicked. The view
 * is held in a field.
 */
public class NuePage3Fragment_ViewBinding implements Unbinder {

    private NuePage3Fragment target;
    private View grantPermissionsButtonView;

    public NuePage3Fragment_ViewBinding(NuePage3Fragment nuePage3Fragment, View view) {
        this.target = nuePage3Fragment;
        this.grantPermissionsButtonView = c_2.b(view, R.id.grantPermissionsButton, "method 'onGrantPermissionsButtonClicked'");
        this.grantPermissionsButtonView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                nuePage3Fragment.onGrantPermissionsButtonClicked();
            }
        });
    }
}

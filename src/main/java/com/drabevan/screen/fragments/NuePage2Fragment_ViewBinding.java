package com.drabevan.screen.fragments;

import a2.b_2;
import a2.c_2;

import android.view.View;

import butterknife.Unbinder;

import com.drabevan.screen.R;

/**
 * Binds the got-it button to NuePage2Fragment.onGotItButtonClicked. The view is held in a field.
 */
public class NuePage2Fragment_ViewBinding implements Unbinder {

    private NuePage2Fragment target;
    private View gotItButtonView;

    public NuePage2Fragment_ViewBinding(NuePage2Fragment nuePage2Fragment, View view) {
        this.target = nuePage2Fragment;
        this.gotItButtonView = c_2.b(view, R.id.gotItButton, "method 'onGotItButtonClicked'");
        this.gotItButtonView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                nuePage2Fragment.onGotItButtonClicked();
            }
        });
    }
}

package com.drabevan.screen.fragments;

import a2.b_2;
import a2.c_2;

import android.view.View;

import butterknife.Unbinder;

import com.drabevan.screen.R;

/**
 * Binds the next button to NuePage1Fragment.onNextButtonClicked. The view is held in a field after
 * lookup.
 */
public class NuePage1Fragment_ViewBinding implements Unbinder {

    private NuePage1Fragment target;
    private View nextButtonView;

    public NuePage1Fragment_ViewBinding(NuePage1Fragment nuePage1Fragment, View view) {
        this.target = nuePage1Fragment;
        this.nextButtonView = c_2.b(view, R.id.nextButton, "method 'onNextButtonClicked'");
        this.nextButtonView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                nuePage1Fragment.onNextButtonClicked();
            }
        });
    }
}

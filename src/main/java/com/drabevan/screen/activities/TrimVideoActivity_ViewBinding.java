/*
 * Connects TrimVideoActivity's annotated fields to views found in the source hierarchy and routes
 * trim-button clicks to onTrimButtonClick through a debounced listener. The typed lookups fail
 * when a view is missing or has another class. The trim button is stored both on the target and in
 * a local field so that unbind can detach its listener. unbind clears the target reference first,
 * so a second call throws, and then sets every bound field to null.
 */
package com.drabevan.screen.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.slider.RangeSlider;
import com.drabevan.screen.R;

public class TrimVideoActivity_ViewBinding implements Unbinder {
    private TrimVideoActivity target;

    private View trimButtonView;

    public TrimVideoActivity_ViewBinding(final TrimVideoActivity target, View source) {
        this.target = target;

        View view;
        target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.playerView, "field 'mPlayerView'", StyledPlayerView.class);
        target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
        target.mOptions = Utils.findRequiredView(source, R.id.options, "field 'mOptions'");
        target.mLeftEdge = Utils.findRequiredViewAsType(source, R.id.leftEdge, "field 'mLeftEdge'", TextView.class);
        target.mEdgesRangeSlider = Utils.findRequiredViewAsType(source, R.id.edgesRangeSlider, "field 'mEdgesRangeSlider'", RangeSlider.class);
        target.mRightEdge = Utils.findRequiredViewAsType(source, R.id.rightEdge, "field 'mRightEdge'", TextView.class);
        view = Utils.findRequiredView(source, R.id.trimButton, "field 'mTrimButton' and method 'onTrimButtonClick'");
        target.mTrimButton = view;
        trimButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTrimButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy lets the target's fields still be cleared after this.target is set to null.
        TrimVideoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPlayerView = null;
        target.mProgress = null;
        target.mOptions = null;
        target.mLeftEdge = null;
        target.mEdgesRangeSlider = null;
        target.mRightEdge = null;
        target.mTrimButton = null;

        trimButtonView.setOnClickListener(null);
        trimButtonView = null;
    }
}

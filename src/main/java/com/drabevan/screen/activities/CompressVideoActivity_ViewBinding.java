/*
 * Connects CompressVideoActivity's @BindView fields and its @OnClick handler to the views of a
 * given root view, and clears them again. The constructor looks up each view by id and stores it
 * on the target, and it wires the compress button to onCompressButtonClick. unbind nulls the same
 * fields and removes the click listener. It can run only once per binding.
 */
package com.drabevan.screen.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.slider.Slider;
import com.drabevan.screen.R;

public class CompressVideoActivity_ViewBinding implements Unbinder {

    private CompressVideoActivity target;

    /**
     * The button is also kept here, because unbind clears the target's field but still needs the
     * view to remove its listener.
     */
    private View compressButton;

    public CompressVideoActivity_ViewBinding(final CompressVideoActivity target, View source) {
        this.target = target;

        // findRequiredView fails with the quoted field description when an id is missing from the
        // layout.
        target.mPlayerView = Utils.findRequiredViewAsType(source, R.id.playerView, "field 'mPlayerView'", StyledPlayerView.class);
        target.mProgress = Utils.findRequiredView(source, R.id.progress, "field 'mProgress'");
        target.mOptions = Utils.findRequiredView(source, R.id.options, "field 'mOptions'");
        target.mResolutionSlider = Utils.findRequiredViewAsType(source, R.id.resolutionSlider, "field 'mResolutionSlider'", Slider.class);
        target.mResolutionValue = Utils.findRequiredViewAsType(source, R.id.resolutionValue, "field 'mResolutionValue'", TextView.class);
        target.mBitRateSlider = Utils.findRequiredViewAsType(source, R.id.bitRateSlider, "field 'mBitRateSlider'", Slider.class);
        target.mBitRateValue = Utils.findRequiredViewAsType(source, R.id.bitRateValue, "field 'mBitRateValue'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.compressButton, "field 'mCompressButton' and method 'onCompressButtonClick'");
        target.mCompressButton = view;
        compressButton = view;
        // The click reaches onCompressButtonClick through ButterKnife's DebouncingOnClickListener,
        // which filters rapid repeated clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCompressButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        CompressVideoActivity target = this.target;
        // target is set to null below, so a second unbind call hits this check and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPlayerView = null;
        target.mProgress = null;
        target.mOptions = null;
        target.mResolutionSlider = null;
        target.mResolutionValue = null;
        target.mBitRateSlider = null;
        target.mBitRateValue = null;
        target.mCompressButton = null;

        compressButton.setOnClickListener(null);
        compressButton = null;
    }
}

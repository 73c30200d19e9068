/*
 * Connects three views of the overlay permission screen to click handlers on the given activity,
 * and disconnects them again. The constructor looks up each required view in the source hierarchy,
 * keeps it in a field, and installs a debounced listener that calls the matching target method.
 * unbind undoes this for the same three views and works only once.
 */
package com.drabevan.screen.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevan.screen.R;

public class OverlayPermissionActivity_ViewBinding implements Unbinder {
    private OverlayPermissionActivity target;

    private View contentElementsView;

    private View closeButtonView;

    private View grantPermissionButtonView;

    public OverlayPermissionActivity_ViewBinding(final OverlayPermissionActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the id is absent from the layout, and the description string
        // names the method that needed the view.
        view = Utils.findRequiredView(source, R.id.contentElements, "method 'onContentElementsClicked'");
        contentElementsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onContentElementsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.closeButton, "method 'onCloseButtonClicked'");
        closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.grantPermissionButton, "method 'onGrantPermissionButtonClicked'");
        grantPermissionButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onGrantPermissionButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // target is cleared first, so a second call throws. The view fields stay set until here so
        // that their listeners can be removed.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        contentElementsView.setOnClickListener(null);
        contentElementsView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
        grantPermissionButtonView.setOnClickListener(null);
        grantPermissionButtonView = null;
    }
}

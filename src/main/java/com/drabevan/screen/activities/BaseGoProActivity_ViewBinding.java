/*
 * Butter Knife binding for BaseGoProActivity: the constructor looks up the required views, stores
 * them in the activity's fields, and routes clicks from the restore, close, go-pro and optional
 * watch-ad buttons to the activity's handlers. It keeps the clicked views so that unbind can
 * detach their listeners and clear the fields. Subclass bindings call this constructor first.
 */
package com.drabevan.screen.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevan.screen.R;

public class BaseGoProActivity_ViewBinding implements Unbinder {
    private BaseGoProActivity target;
    private View restorePurchaseView;
    private View closeButtonView;
    private View goProButtonView;
    private View watchAdButtonView;

    public BaseGoProActivity_ViewBinding(BaseGoProActivity target, View view) {
        this.target = target;
        // findRequiredView fails when the id is missing from the layout, and names the field or
        // method in its message.
        target.mContentElements = Utils.findRequiredView(view, R.id.contentElements, "field 'mContentElements'");
        View restore = Utils.findRequiredView(view, R.id.restorePurchase,
                "field 'mRestorePurchase' and method 'onRestorePurchaseClicked'");
        // The same view is both a field and a click source, so it is looked up once and cast to
        // TextView.
        target.mRestorePurchase = Utils.castView(restore, R.id.restorePurchase, "field 'mRestorePurchase'", TextView.class);
        restorePurchaseView = restore;
        restore.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRestorePurchaseClicked();
            }
        });
        target.mProgressBar = Utils.findRequiredView(view, R.id.progressBar, "field 'mProgressBar'");

        View closeButton = Utils.findRequiredView(view, R.id.closeButton, "method 'onCloseButtonClicked'");
        closeButtonView = closeButton;
        closeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCloseButtonClicked();
            }
        });

        View goProButton = Utils.findRequiredView(view, R.id.goProButton, "method 'onGoProButtonClicked'");
        goProButtonView = goProButton;
        goProButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onGoProButtonClicked();
            }
        });

        // Looked up with plain findViewById because the handler is optional; a layout without this
        // button gets no listener, and unbind skips it.
        View watchAd = view.findViewById(R.id.watchAdButton);
        if (watchAd != null) {
            watchAdButtonView = watchAd;
            watchAd.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onWatchAdButtonClicked();
                }
            });
        }
    }

    @Override
    public void unbind() {
        BaseGoProActivity target = this.target;
        // A second unbind call throws, because target is set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentElements = null;
        target.mRestorePurchase = null;
        target.mProgressBar = null;

        // Listeners are removed so the views no longer call back into the activity.
        restorePurchaseView.setOnClickListener(null);
        restorePurchaseView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
        goProButtonView.setOnClickListener(null);
        goProButtonView = null;
        if (watchAdButtonView != null) {
            watchAdButtonView.setOnClickListener(null);
            watchAdButtonView = null;
        }
    }
}

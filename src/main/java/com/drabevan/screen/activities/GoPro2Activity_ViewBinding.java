/*
 * Butter Knife binding for GoPro2Activity: it runs the base binding for the shared views and click
 * handlers, then looks up this screen's own views by id and casts each one to its declared type.
 */
package com.drabevan.screen.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drabevan.screen.R;
import com.drabevan.screen.views.GoProButton;

public class GoPro2Activity_ViewBinding extends BaseGoProActivity_ViewBinding {
    private GoPro2Activity activity;

    public GoPro2Activity_ViewBinding(GoPro2Activity activity, View view) {
        super(activity, view);
        this.activity = activity;
        // Bound again because GoPro2Activity declares its own mContentElements field, separate
        // from the one the base binding fills.
        activity.mContentElements = Utils.findRequiredView(view, R.id.contentElements, "field 'mContentElements'");
        activity.mCloseButton = Utils.findRequiredViewAsType(view, R.id.closeButton, "field 'mCloseButton'", ImageView.class);
        activity.mTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitle'", TextView.class);
        activity.mSubtitle = Utils.findRequiredViewAsType(view, R.id.subtitle, "field 'mSubtitle'", TextView.class);
        activity.mImage = Utils.findRequiredViewAsType(view, R.id.image, "field 'mImage'", ImageView.class);
        activity.mGoProButton = Utils.findRequiredViewAsType(view, R.id.goProButton, "field 'mGoProButton'", GoProButton.class);
        activity.mBelowButtonText = Utils.findRequiredViewAsType(view, R.id.belowButtonText, "field 'mBelowButtonText'", TextView.class);
        activity.mLegalText = Utils.findRequiredViewAsType(view, R.id.legalText, "field 'mLegalText'", TextView.class);
    }
}

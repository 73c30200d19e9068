/*
 * Binds GoProActivity's view fields from an inflated view tree, using ButterKnife's internal Utils
 * lookups. The superclass binder runs first, then each field is looked up by id and, except for
 * the plain View, cast to its declared type.
 */
package com.drabevan.screen.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.drabevan.screen.R;
import com.drabevan.screen.views.GoProButton;

public class GoProActivity_ViewBinding extends BaseGoProActivity_ViewBinding {
    private GoProActivity target;

    public GoProActivity_ViewBinding(GoProActivity target, View source) {
        // Base class fields are bound before this class's fields.
        super(target, source);
        this.target = target;
        // The quoted field name is only used in the error raised when the id is missing from the
        // source tree.
        target.mContentElements = Utils.findRequiredView(source, R.id.contentElements, "field 'mContentElements'");
        target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'mCloseButton'", ImageView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
        target.mGoProButton = Utils.findRequiredViewAsType(source, R.id.goProButton, "field 'mGoProButton'", GoProButton.class);
        target.mWatchAdButton = Utils.findRequiredViewAsType(source, R.id.watchAdButton, "field 'mWatchAdButton'", GoProButton.class);
        target.mBelowButtonText = Utils.findRequiredViewAsType(source, R.id.belowButtonText, "field 'mBelowButtonText'", TextView.class);
        target.mLegalText = Utils.findRequiredViewAsType(source, R.id.legalText, "field 'mLegalText'", TextView.class);
    }
}

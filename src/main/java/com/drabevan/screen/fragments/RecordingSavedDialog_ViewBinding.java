/*
 * Binds RecordingSavedDialog's name text, preview image and three pro labels. It also sends clicks
 * on name, preview, compress, trim, crop and share to the dialog's handlers through debouncing
 * listeners that filter out rapid repeat taps. Every clickable view is kept in a field so that
 * unbind can detach its listener and drop the reference.
 */
package com.drabevan.screen.fragments;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.drabevan.screen.R;

public class RecordingSavedDialog_ViewBinding implements Unbinder {

    private RecordingSavedDialog target;
    private View nameView;
    private View previewView;
    private View compressView;
    private View trimView;
    private View cropView;
    private View shareView;

    public RecordingSavedDialog_ViewBinding(RecordingSavedDialog recordingSavedDialog, View view) {
        this.target = recordingSavedDialog;
        // One lookup serves both the field and the click handler. castView checks that the view is
        // a TextView, and the same view is kept for unbind.
        View findView = Utils.findRequiredView(view, R.id.name, "field 'mName' and method 'onNameClick'");
        recordingSavedDialog.mName = Utils.castView(findView, R.id.name, "field 'mName'", TextView.class);
        this.nameView = findView;
        findView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                recordingSavedDialog.onNameClick();
            }
        });
        // The preview works the same way: one view is bound as an ImageView field and also
        // receives clicks for onPreviewClick.
        View findView2 = Utils.findRequiredView(view, R.id.preview, "field 'mPreview' and method 'onPreviewClick'");
        recordingSavedDialog.mPreview = Utils.castView(findView2, R.id.preview, "field 'mPreview'", ImageView.class);
        this.previewView = findView2;
        findView2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                recordingSavedDialog.onPreviewClick();
            }
        });
        // The pro labels are bound only as fields and have no click handling.
        recordingSavedDialog.ivProLabel1 = Utils.findRequiredViewAsType(view, R.id.ivProLabel1, "field 'ivProLabel1'", ImageView.class);
        recordingSavedDialog.ivProLabel2 = Utils.findRequiredViewAsType(view, R.id.ivProLabel2, "field 'ivProLabel2'", ImageView.class);
        recordingSavedDialog.ivProLabel3 = Utils.findRequiredViewAsType(view, R.id.ivProLabel3, "field 'ivProLabel3'", ImageView.class);
        this.compressView = Utils.findRequiredView(view, R.id.compress, "method 'onCompressClick'");
        this.compressView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                recordingSavedDialog.onCompressClick();
            }
        });
        this.trimView = Utils.findRequiredView(view, R.id.trim, "method 'onTrimClick'");
        this.trimView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                recordingSavedDialog.onTrimClick();
            }
        });
        this.cropView = Utils.findRequiredView(view, R.id.crop, "method 'onCropClick'");
        this.cropView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                recordingSavedDialog.onCropClick();
            }
        });
        // The share handler is tied to the item_menu_share_app id, and the layout must contain it
        // or binding throws.
        this.shareView = Utils.findRequiredView(view, R.id.item_menu_share_app, "method 'onShareClick'");
        this.shareView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                recordingSavedDialog.onShareClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws. The listeners are removed so the views stop calling into the
        // dialog once its fields are null.
        RecordingSavedDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mName = null;
        target.mPreview = null;
        target.ivProLabel1 = null;
        target.ivProLabel2 = null;
        target.ivProLabel3 = null;

        // Name and preview are also cleared as fields above, but their listeners need separate
        // removal here.
        nameView.setOnClickListener(null);
        nameView = null;
        previewView.setOnClickListener(null);
        previewView = null;
        compressView.setOnClickListener(null);
        compressView = null;
        trimView.setOnClickListener(null);
        trimView = null;
        cropView.setOnClickListener(null);
        cropView = null;
        shareView.setOnClickListener(null);
        shareView = null;
    }
}

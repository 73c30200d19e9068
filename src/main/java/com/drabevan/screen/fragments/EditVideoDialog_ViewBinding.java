/*
 * Binds EditVideoDialog's three pro-label images by id and sends clicks on the compress, trim and
 * crop views to the dialog's matching handlers. Each click goes through ButterKnife's
 * DebouncingOnClickListener, which filters out rapid repeat taps. The clickable views are kept in
 * fields so that unbind can detach their listeners.
 */
package com.drabevan.screen.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabevan.screen.R;

public class EditVideoDialog_ViewBinding implements Unbinder {

    private EditVideoDialog target;
    private View compressView;
    private View trimView;
    private View cropView;

    public EditVideoDialog_ViewBinding(EditVideoDialog editVideoDialog, View view) {
        this.target = editVideoDialog;
        editVideoDialog.ivProLabel1 = Utils.findRequiredViewAsType(view, R.id.ivProLabel1, "field 'ivProLabel1'", ImageView.class);
        editVideoDialog.ivProLabel2 = Utils.findRequiredViewAsType(view, R.id.ivProLabel2, "field 'ivProLabel2'", ImageView.class);
        editVideoDialog.ivProLabel3 = Utils.findRequiredViewAsType(view, R.id.ivProLabel3, "field 'ivProLabel3'", ImageView.class);
        // The description text appears only in the error raised when the layout lacks this id.
        this.compressView = Utils.findRequiredView(view, R.id.compress, "method 'onCompressClick'");
        this.compressView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                editVideoDialog.onCompressClick();
            }
        });
        this.trimView = Utils.findRequiredView(view, R.id.trim, "method 'onTrimClick'");
        this.trimView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                editVideoDialog.onTrimClick();
            }
        });
        this.cropView = Utils.findRequiredView(view, R.id.crop, "method 'onCropClick'");
        this.cropView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                editVideoDialog.onCropClick();
            }
        });
    }

    @Override
    public void unbind() {
        EditVideoDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivProLabel1 = null;
        target.ivProLabel2 = null;
        target.ivProLabel3 = null;

        compressView.setOnClickListener(null);
        compressView = null;
        trimView.setOnClickListener(null);
        trimView = null;
        cropView.setOnClickListener(null);
        cropView = null;
    }
}

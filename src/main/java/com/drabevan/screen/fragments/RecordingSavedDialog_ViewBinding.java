package com.drabevan.screen.fragments;

import a2.b_2;
import a2.c_2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.drabevan.screen.R;

/**
 * Binds the saved-recording dialog's name, preview, pro labels and the compress, trim, crop and
 * share actions.
 */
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
        // The name view is both a field and a click target. It is found once, then typed as
        // TextView and reused for the listener.
        View findView = c_2.b(view, R.id.name, "field 'mName' and method 'onNameClick'");
        recordingSavedDialog.mName = c_2.a(findView, R.id.name, "field 'mName'", TextView.class);
        this.nameView = findView;
        findView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                recordingSavedDialog.onNameClick();
            }
        });
        // The preview is handled the same way: it is found once, typed as ImageView and given the
        // preview click.
        View findView2 = c_2.b(view, R.id.preview, "field 'mPreview' and method 'onPreviewClick'");
        recordingSavedDialog.mPreview = c_2.a(findView2, R.id.preview, "field 'mPreview'", ImageView.class);
        this.previewView = findView2;
        findView2.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                recordingSavedDialog.onPreviewClick();
            }
        });
        recordingSavedDialog.ivProLabel1 = c_2.c(view, R.id.ivProLabel1, "field 'ivProLabel1'", ImageView.class);
        recordingSavedDialog.ivProLabel2 = c_2.c(view, R.id.ivProLabel2, "field 'ivProLabel2'", ImageView.class);
        recordingSavedDialog.ivProLabel3 = c_2.c(view, R.id.ivProLabel3, "field 'ivProLabel3'", ImageView.class);
        this.compressView = c_2.b(view, R.id.compress, "method 'onCompressClick'");
        this.compressView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                recordingSavedDialog.onCompressClick();
            }
        });
        this.trimView = c_2.b(view, R.id.trim, "method 'onTrimClick'");
        this.trimView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                recordingSavedDialog.onTrimClick();
            }
        });
        this.cropView = c_2.b(view, R.id.crop, "method 'onCropClick'");
        this.cropView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                recordingSavedDialog.onCropClick();
            }
        });
        // Share is bound from the item_menu_share_app id, not a dialog-specific one.
        this.shareView = c_2.b(view, R.id.item_menu_share_app, "method 'onShareClick'");
        this.shareView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                recordingSavedDialog.onShareClick();
            }
        });
    }
}

package com.drabevan.screen.fragments;

import a2.b_2;
import a2.c_2;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.drabevan.screen.R;

/**
 * Binds the three pro labels and routes the compress, trim and crop views to the dialog's click
 * methods.
 */
public class EditVideoDialog_ViewBinding implements Unbinder {

    private EditVideoDialog target;
    /**
     * The clicked views are kept in fields. The listeners capture the dialog passed to the
     * constructor.
     */
    private View compressView;
    private View trimView;
    private View cropView;

    public EditVideoDialog_ViewBinding(EditVideoDialog editVideoDialog, View view) {
        this.target = editVideoDialog;
        editVideoDialog.ivProLabel1 = c_2.c(view, R.id.ivProLabel1, "field 'ivProLabel1'", ImageView.class);
        editVideoDialog.ivProLabel2 = c_2.c(view, R.id.ivProLabel2, "field 'ivProLabel2'", ImageView.class);
        editVideoDialog.ivProLabel3 = c_2.c(view, R.id.ivProLabel3, "field 'ivProLabel3'", ImageView.class);
        this.compressView = c_2.b(view, R.id.compress, "method 'onCompressClick'");
        this.compressView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                editVideoDialog.onCompressClick();
            }
        });
        this.trimView = c_2.b(view, R.id.trim, "method 'onTrimClick'");
        this.trimView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                editVideoDialog.onTrimClick();
            }
        });
        this.cropView = c_2.b(view, R.id.crop, "method 'onCropClick'");
        this.cropView.setOnClickListener(new b_2() {
            @Override
            public void b(View view2) {
                editVideoDialog.onCropClick();
            }
        });
    }
}

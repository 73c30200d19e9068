/*
 * Fills ProgressDialog's progress bar, percentage text and time text by id from the inflated
 * dialog view, and clears them on unbind. A missing view or a wrong type fails when the views are
 * bound.
 */
package com.drabevan.screen.fragments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabevan.screen.R;

public class ProgressDialog_ViewBinding implements Unbinder {

    private ProgressDialog target;

    public ProgressDialog_ViewBinding(ProgressDialog progressDialog, View view) {
        this.target = progressDialog;
        progressDialog.mProgress = Utils.findRequiredViewAsType(view, R.id.progress, "field 'mProgress'", ProgressBar.class);
        progressDialog.mPercent = Utils.findRequiredViewAsType(view, R.id.percent, "field 'mPercent'", TextView.class);
        progressDialog.mTime = Utils.findRequiredViewAsType(view, R.id.time, "field 'mTime'", TextView.class);
    }

    @Override
    public void unbind() {
        ProgressDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mProgress = null;
        target.mPercent = null;
        target.mTime = null;
    }
}

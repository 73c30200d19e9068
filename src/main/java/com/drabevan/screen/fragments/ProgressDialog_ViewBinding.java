package com.drabevan.screen.fragments;

import a2.c_2;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.drabevan.screen.R;

/**
 * Binds the progress bar and the percent and time texts used by updateViews.
 */
public class ProgressDialog_ViewBinding implements Unbinder {

    private ProgressDialog target;

    public ProgressDialog_ViewBinding(ProgressDialog progressDialog, View view) {
        this.target = progressDialog;
        progressDialog.mProgress = c_2.c(view, R.id.progress, "field 'mProgress'", ProgressBar.class);
        progressDialog.mPercent = c_2.c(view, R.id.percent, "field 'mPercent'", TextView.class);
        progressDialog.mTime = c_2.c(view, R.id.time, "field 'mTime'", TextView.class);
    }
}

/*
 * Shows a modal dialog with progress measured against a fixed maximum, as a bar, a percentage and
 * a pair of durations, plus one cancel button. Create it with newInstance so the maximum travels
 * in the arguments. onCreateDialog binds the views, reads that maximum and draws the first state,
 * and after that callers push values through setProgress. Cancel notifies the Listener found on
 * the parent fragment, or else on the host activity, and then dismisses.
 */
package com.drabevan.screen.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabevan.screen.R;

import app.recording.TimeFormat;

import java.util.Locale;

public class ProgressDialog extends DialogFragment {

    /**
     * Uses the same units as maxTime. It is not range-checked, so values above the maximum are
     * shown as they are.
     */
    private int progress;
    private Listener listener;
    /**
     * Stays at 100 until onCreateDialog replaces it with the value from the arguments.
     */
    private int maxTime = 100;

    @BindView(R.id.percent)
    TextView mPercent;
    @BindView(R.id.time)
    TextView mTime;

    @BindView(R.id.progress)
    ProgressBar mProgress;

    /**
     * This throws if the dialog was not made with newInstance, because the arguments would then be
     * null.
     */
    private int getMaxTime() {
        return getArguments().getInt("ARG_MAX_TIME");
    }

    public static ProgressDialog newInstance(int maxTime) {
        ProgressDialog dialog = new ProgressDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("ARG_MAX_TIME", maxTime);
        dialog.setArguments(arguments);
        return dialog;
    }

    private void updateViews() {
        this.mProgress.setMax(this.maxTime);
        this.mProgress.setProgress(this.progress);
        // The division is integer division and rounds down. Progress 30 of 120 gives 3000 / 120 =
        // 25, shown as "25%". A maximum of 0 shows "0%" instead of dividing by zero.
        int percent = this.maxTime != 0 ? (this.progress * 100 / this.maxTime) : 0;
        this.mPercent.setText(String.format(Locale.getDefault(), "%d%%", percent));
        this.mTime.setText(String.format("%s/%s", TimeFormat.formatDuration(this.progress), TimeFormat.formatDuration(this.maxTime)));
    }

    private void onCancelClicked(DialogInterface dialogInterface, int which) {
        listener.onCancelled();
        dismissAllowingStateLoss();
    }

    /**
     * Call this only after onCreateDialog has bound the views, because updateViews writes to them.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        updateViews();
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Fragment parentFragment;
        Activity activity = requireActivity();
        // A parent fragment that implements Listener takes precedence. Otherwise the host activity
        // must implement it, or the cast throws.
        if ((parentFragment = getParentFragment()) instanceof Listener) {
            this.listener = (Listener)parentFragment;
        } else {
            this.listener = (Listener)activity;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_progress, null, false);
        ButterKnife.bind(this, view);
        this.maxTime = getMaxTime();
        this.updateViews();
        // Back presses and touches outside do not close the dialog, so Cancel is the only way out
        // in the UI.
        this.setCancelable(false);
        return new AlertDialog.Builder(activity).setTitle(null).setView(view)
                .setNegativeButton(android.R.string.cancel,
                        (dialogInterface, which) -> onCancelClicked(dialogInterface, which))
                .create();
    }

    public interface Listener {
        void onCancelled();
    }
}

package com.drabevan.screen.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabevan.screen.R;
import com.drabevan.screen.models.RecordedVideoItem;

import app.recording.PanelSettings;
import app.ui.fragments.VideoActionListener;

/**
 * Edit menu for one recording: compress, trim and crop. Each choice goes to the VideoActionListener, which decides
 * whether the editor opens; the pro labels show while the user is not pro.
 */
public class EditVideoDialog extends DialogFragment {

    private static final String ARG_VIDEO_ITEM = "ARG_VIDEO_ITEM";

    /** Not kept across recreation: a recreated dialog without a listener ignores the clicks. */
    private VideoActionListener listener;

    @BindView(R.id.ivProLabel1)
    ImageView ivProLabel1;

    @BindView(R.id.ivProLabel2)
    ImageView ivProLabel2;

    @BindView(R.id.ivProLabel3)
    ImageView ivProLabel3;

    public static EditVideoDialog newInstance(RecordedVideoItem item) {
        EditVideoDialog dialog = new EditVideoDialog();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARG_VIDEO_ITEM, item);
        dialog.setArguments(arguments);
        return dialog;
    }

    /**
     * Returns this dialog, so that show can follow.
     */
    public EditVideoDialog setListener(VideoActionListener listener) {
        this.listener = listener;
        return this;
    }

    private RecordedVideoItem getVideoItem() {
        return requireArguments().getParcelable(ARG_VIDEO_ITEM);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Activity activity = requireActivity();
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_edit_video, null, false);
        ButterKnife.bind(this, view);
        int proLabelVisibility = PanelSettings.isPro() ? View.GONE : View.VISIBLE;
        ivProLabel1.setVisibility(proLabelVisibility);
        ivProLabel2.setVisibility(proLabelVisibility);
        ivProLabel3.setVisibility(proLabelVisibility);
        return new AlertDialog.Builder(activity).setTitle(R.string.edit).setView(view).create();
    }

    @OnClick(R.id.compress)
    void onCompressClick() {
        if (listener != null) {
            listener.openCompress(getVideoItem(), this);
        }
    }

    @OnClick(R.id.trim)
    void onTrimClick() {
        if (listener != null) {
            listener.openTrim(getVideoItem(), this);
        }
    }

    @OnClick(R.id.crop)
    void onCropClick() {
        if (listener != null) {
            listener.openCrop(getVideoItem(), this);
        }
    }
}

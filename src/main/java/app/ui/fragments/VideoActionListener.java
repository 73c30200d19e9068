package app.ui.fragments;

import com.drabevan.screen.models.RecordedVideoItem;

/**
 * Receives user actions on one RecordedVideoItem. The three dialog methods also take the calling
 * dialog.
 */
public interface VideoActionListener
{
    void onVideoClicked(RecordedVideoItem recordedVideoItem);

    void showDeleteDialog(RecordedVideoItem recordedVideoItem, androidx.fragment.app.DialogFragment dialog);

    void renameVideo(RecordedVideoItem recordedVideoItem, String title);

    void showShareDialog(RecordedVideoItem recordedVideoItem, androidx.fragment.app.DialogFragment dialog);

    void showInfoDialog(RecordedVideoItem recordedVideoItem, androidx.fragment.app.DialogFragment dialog);
}

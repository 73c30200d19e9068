package app.ui.fragments;

import com.drabevan.screen.models.RecordedVideoItem;

/**
 * Receives user actions on one RecordedVideoItem. The three editor methods also take the calling
 * dialog.
 */
public interface VideoActionListener
{
    void onVideoClicked(RecordedVideoItem recordedVideoItem);

    void openCrop(RecordedVideoItem recordedVideoItem, androidx.fragment.app.DialogFragment dialog);

    void renameVideo(RecordedVideoItem recordedVideoItem, String title);

    void openTrim(RecordedVideoItem recordedVideoItem, androidx.fragment.app.DialogFragment dialog);

    void openCompress(RecordedVideoItem recordedVideoItem,
            androidx.fragment.app.DialogFragment dialog);
}

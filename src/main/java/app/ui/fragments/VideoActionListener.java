package app.ui.fragments;

import com.drabevan.screen.models.RecordedVideoItem;

/**
 * Receives user actions on one RecordedVideoItem. The three dialog methods also take the caller's
 * fragmentActivity.
 */
public interface VideoActionListener
{
    void onVideoClicked(RecordedVideoItem recordedVideoItem);

    void showDeleteDialog(RecordedVideoItem recordedVideoItem, androidx.fragment.app.c_2 fragmentActivity);

    void renameVideo(RecordedVideoItem recordedVideoItem, String title);

    void showShareDialog(RecordedVideoItem recordedVideoItem, androidx.fragment.app.c_2 fragmentActivity);

    void showInfoDialog(RecordedVideoItem recordedVideoItem, androidx.fragment.app.c_2 fragmentActivity);
}

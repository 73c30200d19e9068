/*
 * Routes the results of a rename dialog back into a VideoPlayerActivity through that activity's
 * static helpers, because its state fields are private.
 */
package com.drabevan.screen.activities;

import com.drabevan.screen.models.RecordedVideoItem;

import app.recording.RecordingActions;

class ResultListener implements RecordingActions.RenameCallback {

    /**
     * The activity this listener updates. It is passed in when the rename dialog opens and kept
     * for as long as the dialog can call back.
     */
    final VideoPlayerActivity activity;

    ResultListener(VideoPlayerActivity videoPlayerActivity) {
        this.activity = videoPlayerActivity;
    }

    @Override
    public void onRenamed(RecordedVideoItem recordedVideoItem) {
        VideoPlayerActivity.setVideoItem(this.activity, recordedVideoItem);
        VideoPlayerActivity.followRenamedFile(this.activity, recordedVideoItem);
        VideoPlayerActivity.setNeedsUpdate(this.activity, true);
    }

    /**
     * Stores the new name so that onActivityResult request 1004 can repeat the rename.
     */
    @Override
    public void onPermissionRequired(String newName) {
        VideoPlayerActivity.setPendingName(this.activity, newName);
    }

}

/*
 * Binds VideoPlayerActivity's player view and its five action labels by id from a root view, and
 * clears them again on unbind. Each lookup fails at once if the view is missing or has another
 * type, so a layout change shows up when the views are bound.
 */
package com.drabevan.screen.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.drabevan.screen.R;

public class VideoPlayerActivity_ViewBinding implements Unbinder {

    private VideoPlayerActivity target;

    /**
     * ButterKnife.bind in the activity's onCreate ends up here. The fields must not be private,
     * because these assignments set them directly.
     */
    public VideoPlayerActivity_ViewBinding(VideoPlayerActivity videoPlayerActivity, View view) {
        this.target = videoPlayerActivity;
        videoPlayerActivity.playerView = Utils.findRequiredViewAsType(view, R.id.playerView, "field 'playerView'", StyledPlayerView.class);
        videoPlayerActivity.tvShare = Utils.findRequiredViewAsType(view, R.id.tvShare, "field 'tvShare'", TextView.class);
        videoPlayerActivity.tvEdit = Utils.findRequiredViewAsType(view, R.id.tvEdit, "field 'tvEdit'", TextView.class);
        videoPlayerActivity.tvRename = Utils.findRequiredViewAsType(view, R.id.tvRename, "field 'tvRename'", TextView.class);
        videoPlayerActivity.tvOpenWith = Utils.findRequiredViewAsType(view, R.id.tvOpenWith, "field 'tvOpenWith'", TextView.class);
        videoPlayerActivity.tvDelete = Utils.findRequiredViewAsType(view, R.id.tvDelete, "field 'tvDelete'", TextView.class);
    }

    @Override
    public void unbind() {
        VideoPlayerActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.playerView = null;
        target.tvShare = null;
        target.tvEdit = null;
        target.tvRename = null;
        target.tvOpenWith = null;
        target.tvDelete = null;
    }
}

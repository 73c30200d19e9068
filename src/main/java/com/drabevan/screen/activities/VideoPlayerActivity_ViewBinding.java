package com.drabevan.screen.activities;

import a2.c_2;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.drabevan.screen.R;

/**
 * Built by ButterKnife.bind in onCreate. The fields are usable only after that call.
 */
public class VideoPlayerActivity_ViewBinding implements Unbinder {

    private VideoPlayerActivity target;

    /**
     * Each view is found by id in the given root view. The quoted text names the field that
     * receives it.
     */
    public VideoPlayerActivity_ViewBinding(VideoPlayerActivity videoPlayerActivity, View view) {
        this.target = videoPlayerActivity;
        videoPlayerActivity.playerView = c_2.c(view, R.id.playerView, "field 'playerView'", StyledPlayerView.class);
        videoPlayerActivity.tvShare = c_2.c(view, R.id.tvShare, "field 'tvShare'", TextView.class);
        videoPlayerActivity.tvEdit = c_2.c(view, R.id.tvEdit, "field 'tvEdit'", TextView.class);
        videoPlayerActivity.tvRename = c_2.c(view, R.id.tvRename, "field 'tvRename'", TextView.class);
        videoPlayerActivity.tvOpenWith = c_2.c(view, R.id.tvOpenWith, "field 'tvOpenWith'", TextView.class);
        videoPlayerActivity.tvDelete = c_2.c(view, R.id.tvDelete, "field 'tvDelete'", TextView.class);
    }
}

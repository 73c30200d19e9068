package com.drabevan.screen.fragments;

import a2.c_2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.drabevan.screen.R;

/**
 * mEmpty and mLoadingIndicator are bound as plain Views with no type. The storage card and list
 * are bound with checked types.
 */
public class RecordedVideosFragment_ViewBinding implements Unbinder {

    private RecordedVideosFragment target;

    public RecordedVideosFragment_ViewBinding(RecordedVideosFragment recordedVideosFragment, View view) {
        this.target = recordedVideosFragment;
        recordedVideosFragment.mEmpty = c_2.b(view, R.id.empty, "field 'mEmpty'");
        recordedVideosFragment.mStorageCard = c_2.c(view, R.id.storageCard, "field 'mStorageCard'", TextView.class);
        recordedVideosFragment.mRecyclerView = c_2.c(view, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        recordedVideosFragment.mLoadingIndicator = c_2.b(view, R.id.loadingIndicator, "field 'mLoadingIndicator'");
    }
}

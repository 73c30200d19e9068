/*
 * Fills RecordedVideosFragment's empty-state view, storage-card text, recycler view and loading
 * indicator by id from its root view, and clears them again on unbind.
 */
package com.drabevan.screen.fragments;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.drabevan.screen.R;

public class RecordedVideosFragment_ViewBinding implements Unbinder {

    private RecordedVideosFragment target;

    public RecordedVideosFragment_ViewBinding(RecordedVideosFragment recordedVideosFragment, View view) {
        this.target = recordedVideosFragment;
        // mEmpty and mLoadingIndicator are bound as plain Views without any type check. Only the
        // storage card and the list are checked for their types.
        recordedVideosFragment.mEmpty = Utils.findRequiredView(view, R.id.empty, "field 'mEmpty'");
        recordedVideosFragment.mStorageCard = Utils.findRequiredViewAsType(view, R.id.storageCard, "field 'mStorageCard'", TextView.class);
        recordedVideosFragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
        recordedVideosFragment.mLoadingIndicator = Utils.findRequiredView(view, R.id.loadingIndicator, "field 'mLoadingIndicator'");
    }

    @Override
    public void unbind() {
        // A second unbind throws; afterwards every bound view field is null.
        RecordedVideosFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmpty = null;
        target.mStorageCard = null;
        target.mRecyclerView = null;
        target.mLoadingIndicator = null;
    }
}

/*
 * Each reload starts a worker thread that reads the recordings and the free space, then posts them
 * through the inherited handler to onLoaded. onLoaded applies a result only while its generation
 * number is still the latest and the view exists, so overlapping loads never show an older list.
 * Tapping a row opens the player through an activity-result launcher, and a result flagged for
 * update starts another reload. The adapter keeps its own copy of the list and loads thumbnails
 * with Glide.
 */
package com.drabevan.screen.fragments;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.drabevan.screen.R;
import com.drabevan.screen.activities.VideoPlayerActivity;
import com.drabevan.screen.models.RecordedVideoItem;

import app.ui.fragments.BaseFragment;
import logging.Logger;
import recorder.ScreenRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The recordings of the app's gallery folder, newest first, with the free storage above them. The list is read on
 * a worker thread; the loading indicator shows until it arrives, the empty view when there is none.
 */
public class RecordedVideosFragment extends BaseFragment {

    @BindView(R.id.empty)
    View mEmpty;

    @BindView(R.id.storageCard)
    TextView mStorageCard;

    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerView;

    @BindView(R.id.loadingIndicator)
    View mLoadingIndicator;

    private Unbinder unbinder;
    /**
     * Created again in each onCreateView, so it belongs to the current view.
     */
    private RecordedVideosAdapter adapter;
    /** Only the latest load may show its result. */
    private int loadGeneration;

    /** The player reports whether the recording was renamed, deleted or edited. */
    private final ActivityResultLauncher<Intent> playerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPlayerResult);

    public static RecordedVideosFragment newInstance() {
        return new RecordedVideosFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited contentView is set here and cleared in onDestroyView; reload and onLoaded
        // use its null value to tell that the view is gone.
        contentView = inflater.inflate(R.layout.fragment_recorded_videos, container, false);
        unbinder = ButterKnife.bind(this, contentView);
        adapter = new RecordedVideosAdapter(this::onItemClicked);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts with a fresh load.
        reload();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Clearing it makes a load still running drop its result in onLoaded.
        contentView = null;
    }

    /** Reads the recordings again; the loading indicator shows until they arrive. */
    public void reload() {
        // Without a view there is nothing to show, so no thread is started.
        if (contentView == null) return;
        // The number is raised before the thread starts. For example, two quick reloads take
        // generations 1 and 2; if load 1 finishes last, 1 != 2 and its result is dropped. Only
        // equality is compared, so wrapping past the int range does no harm.
        final int generation = ++loadGeneration;
        // The context is taken on this thread, where requireContext succeeds while the fragment is
        // attached; the worker uses only this application context.
        final Context context = requireContext().getApplicationContext();
        mLoadingIndicator.setVisibility(View.VISIBLE);
        // The recycler keeps its old rows until onLoaded replaces them.
        mEmpty.setVisibility(View.GONE);
        new Thread(() -> {
            final List<RecordedVideoItem> items = loadRecordings(context);
            final long freeBytes = getFreeStorage();
            // The worker touches no views; the view updates all run in onLoaded through the
            // handler.
            handler.post(() -> onLoaded(generation, items, freeBytes));
        }, "RecordedVideosLoader").start();
    }

    private void onLoaded(int generation, List<RecordedVideoItem> items, long freeBytes) {
        // A newer load, or a view that is gone, drops this result.
        if (generation != loadGeneration || contentView == null) return;
        mLoadingIndicator.setVisibility(View.GONE);
        // setItems copies the list into the adapter's own list.
        adapter.setItems(items);
        // An empty list shows the empty view and hides the recycler; a non-empty list does the
        // reverse.
        mEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        // formatFileSize turns the byte count into a localized size; a failed read reaches here as
        // 0.
        mStorageCard.setText(getString(R.string.main_free_storage, Formatter.formatFileSize(requireContext(), freeBytes)));
    }

    private void onItemClicked(RecordedVideoItem item) {
        // The path is a content-URI string or an absolute file path, depending on which loader
        // produced the item.
        playerLauncher.launch(VideoPlayerActivity.createIntent(requireContext(), item.getPath()));
    }

    private void onPlayerResult(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled player, a missing intent or a missing or false flag leaves the list as it
        // is.
        if (result.getResultCode() == Activity.RESULT_OK && data != null
                && data.getBooleanExtra("extra_item_is_need_to_be_updated", false)) {
            reload();
        }
    }

    /**
     * From Q on the recordings are media-store items of Movies/ScreenRecorder (content-URI paths); below Q they are
     * the files of the recorder's output folder.
     */
    private static List<RecordedVideoItem> loadRecordings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return queryMediaStore(context);
        }
        // listFiles also accepts a null directory and returns an empty list.
        return listFiles(ScreenRecorder.getOutputDirectory(context));
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private static List<RecordedVideoItem> queryMediaStore(Context context) {
        List<RecordedVideoItem> items = new ArrayList<>();
        Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME};
        String selection = MediaStore.Video.Media.RELATIVE_PATH + " = ?";
        // RELATIVE_PATH is compared for equality, so the value needs its trailing slash, and
        // recordings in subfolders of this folder do not match.
        String[] selectionArgs = {Environment.DIRECTORY_MOVIES + "/ScreenRecorder/"};
        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " DESC";
        ContentResolver resolver = context.getContentResolver();
        // The try-with-resources closes the cursor; a null cursor returns the empty list.
        try (Cursor cursor = resolver.query(collection, projection, selection, selectionArgs, sortOrder)) {
            if (cursor == null) return items;
            // A missing column throws before any row is read. An exception thrown later in the
            // loop keeps the rows already added.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            while (cursor.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(idColumn));
                // false marks a media-store item, so its path is parsed as a URI wherever the item
                // is shown.
                items.add(new RecordedVideoItem(cursor.getString(nameColumn), uri.toString(), false));
            }
        } catch (RuntimeException e) {
            // The media store could not be read: the list stays empty.
            Logger.warn("Reading the recordings failed: " + e);
        }
        return items;
    }

    private static List<RecordedVideoItem> listFiles(File directory) {
        List<RecordedVideoItem> items = new ArrayList<>();
        // Only regular files whose names end in lowercase ".mp4" pass. listFiles returns null when
        // the path is not a readable directory.
        File[] files = directory == null ? null : directory.listFiles(file -> file.isFile() && file.getName().endsWith(".mp4"));
        if (files == null) return items;
        List<File> sorted = new ArrayList<>(Arrays.asList(files));
        // f2 is compared before f1, so newer files come first; a file modified at 2000 ms sorts
        // before one at 1000 ms.
        Collections.sort(sorted, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        for (File file : sorted) {
            // true marks a local file, so the absolute path is loaded as a File.
            items.add(new RecordedVideoItem(file.getName(), file.getAbsolutePath(), true));
        }
        return items;
    }

    /** Free bytes of the shared storage that holds the gallery; 0 when it can't be read. */
    private static long getFreeStorage() {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, which the catch
            // turns into 0.
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0L;
        }
    }

    /**
     * Row clicks reach the fragment through this interface; onCreateView passes onItemClicked as a
     * method reference.
     */
    interface OnItemClickListener {
        void onItemClicked(RecordedVideoItem item);
    }

    static class RecordedVideosAdapter extends RecyclerView.Adapter<RecordedVideosAdapter.ViewHolder> {

        private final List<RecordedVideoItem> items = new ArrayList<>();
        private final OnItemClickListener listener;

        RecordedVideosAdapter(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * The adapter clears and refills its own list, so later changes to the caller's list do
         * not reach it; notifyDataSetChanged then rebinds every row.
         */
        void setItems(List<RecordedVideoItem> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recorded_video, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            RecordedVideoItem item = items.get(position);
            holder.name.setText(item.getName());
            // Local items are file paths, the others content URIs; Glide takes a frame of either.
            Object model = item.isLocalFile() ? new File(item.getPath()) : Uri.parse(item.getPath());
            // Glide.with(holder.thumbnail) ties the request to the view, and into() replaces any
            // earlier request on that ImageView, so a recycled row shows the thumbnail for its new
            // item.
            Glide.with(holder.thumbnail).load(model).centerCrop().into(holder.thumbnail);
            // The listener is set on each bind so that a recycled row reports the item it now
            // shows.
            holder.itemView.setOnClickListener(v -> listener.onItemClicked(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView thumbnail;
            final TextView name;

            ViewHolder(View view) {
                super(view);
                thumbnail = view.findViewById(R.id.videoThumbnail);
                name = view.findViewById(R.id.videoName);
            }
        }
    }
}

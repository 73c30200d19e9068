/*
 * onCreate builds a RecordedVideoItem from the saved path, and the view shows its name and a Glide
 * preview. Each editor button opens its editor and dismisses for pro users; otherwise it opens the
 * premium offer with a feature tag and the dialog stays open. Both rename paths go through
 * RecordingActions and share one callback. When that callback reports that access is needed, the
 * new name waits in pendingName until the activity calls onRenameAllowed; a finished rename
 * updates the name and, in MainActivity, reloads the list.
 */
package com.drabevan.screen.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.drabevan.screen.R;
import com.drabevan.screen.activities.CompressVideoActivity;
import com.drabevan.screen.activities.CropVideoActivity;
import com.drabevan.screen.activities.MainActivity;
import com.drabevan.screen.activities.TrimVideoActivity;
import com.drabevan.screen.activities.VideoPlayerActivity;
import com.drabevan.screen.models.RecordedVideoItem;

import app.recording.PanelSettings;
import app.recording.RecordingActions;

import java.io.File;

/**
 * Shown after a recording is saved: its name (tap to rename), a preview that opens the player, the editors (pro)
 * and share.
 */
public class RecordingSavedDialog extends DialogFragment {

    private static final String ARG_PATH = "arg_path";

    @BindView(R.id.name)
    TextView mName;

    @BindView(R.id.preview)
    ImageView mPreview;

    @BindView(R.id.ivProLabel1)
    ImageView ivProLabel1;

    @BindView(R.id.ivProLabel2)
    ImageView ivProLabel2;

    @BindView(R.id.ivProLabel3)
    ImageView ivProLabel3;

    private Unbinder unbinder;
    private RecordedVideoItem item;
    /** The name a rename waits to apply until the media store grants access (request 1004). */
    private String pendingName;

    /**
     * @param path what the recorder saved: a content-URI string for a media-store item, a file path otherwise
     */
    public static RecordingSavedDialog newInstance(String path) {
        RecordingSavedDialog dialog = new RecordingSavedDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title bar; theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0);
        // The item is built once per instance from the arguments, so a recreated dialog builds it
        // again from the same path.
        item = createItem(requireContext(), requireArguments().getString(ARG_PATH));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_recording_saved, container, false);
        unbinder = ButterKnife.bind(this, view);
        mName.setText(item.getName());
        Object model = item.isLocalFile() ? new File(item.getPath()) : Uri.parse(item.getPath());
        // Glide.with(this) ties the preview load to the dialog's lifecycle.
        Glide.with(this).load(model).centerCrop().into(mPreview);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Follows the premium state, which the paywall may have changed meanwhile.
        int proLabelVisibility = PanelSettings.isPro() ? View.GONE : View.VISIBLE;
        ivProLabel1.setVisibility(proLabelVisibility);
        ivProLabel2.setVisibility(proLabelVisibility);
        ivProLabel3.setVisibility(proLabelVisibility);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind the bound fields are null, which renameCallback checks before it touches
        // mName.
        unbinder.unbind();
    }

    @OnClick(R.id.name)
    void onNameClick() {
        // The outcome arrives through renameCallback: the new name on success, or a pending name
        // when access has to be granted first.
        RecordingActions.showRenameDialog((AppCompatActivity) requireActivity(), item, renameCallback);
    }

    @OnClick(R.id.preview)
    void onPreviewClick() {
        startActivity(VideoPlayerActivity.createIntent(requireContext(), item.getPath()));
        // The dialog closes once the player is started.
        dismiss();
    }

    @OnClick(R.id.compress)
    void onCompressClick() {
        if (PanelSettings.isPro()) {
            startActivity(CompressVideoActivity.createIntent(requireContext(), item));
            dismiss();
        } else {
            // The dialog stays open behind the offer, and onResume refreshes the pro labels when
            // the user comes back.
            PanelSettings.showPremiumOffer(requireActivity(), "compress_video");
        }
    }

    @OnClick(R.id.trim)
    void onTrimClick() {
        if (PanelSettings.isPro()) {
            startActivity(TrimVideoActivity.createIntent(requireContext(), item));
            dismiss();
        } else {
            PanelSettings.showPremiumOffer(requireActivity(), "trim_video");
        }
    }

    @OnClick(R.id.crop)
    void onCropClick() {
        if (PanelSettings.isPro()) {
            startActivity(CropVideoActivity.createIntent(requireContext(), item));
            dismiss();
        } else {
            PanelSettings.showPremiumOffer(requireActivity(), "crop_video");
        }
    }

    @OnClick(R.id.item_menu_share_app)
    void onShareClick() {
        // Sharing does not dismiss the dialog.
        RecordingActions.share(requireContext(), item);
    }

    /** The media store allowed the rename that waited for consent (request 1004): it is applied now. */
    public void onRenameAllowed() {
        // Nothing happens without a pending name or while detached. The name is cleared before the
        // call, so a repeated call does not rename twice; a second access request sets it again
        // through the callback.
        if (pendingName != null && isAdded()) {
            String name = pendingName;
            pendingName = null;
            RecordingActions.rename((AppCompatActivity) requireActivity(), item, name, renameCallback);
        }
    }

    /**
     * This callback is shared by the rename started from the name tap and the one in
     * onRenameAllowed.
     */
    private final RecordingActions.RenameCallback renameCallback = new RecordingActions.RenameCallback() {
        @Override
        public void onRenamed(RecordedVideoItem renamed) {
            // The null check covers a rename that finishes after the view is unbound.
            if (mName != null) mName.setText(renamed.getName());
            // Only a MainActivity host reloads its list; other hosts just see the new name.
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).reloadRecordings();
        }

        @Override
        public void onPermissionRequired(String pendingTitle) {
            pendingName = pendingTitle;
        }
    };

    /** A content URI is a media-store item named by its display name; anything else is a local file. */
    private static RecordedVideoItem createItem(Context context, String path) {
        Uri uri = Uri.parse(path);
        // A plain file path has no scheme. For example, "/sdcard/Movies/rec.mp4" becomes a local
        // item named "rec.mp4".
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return new RecordedVideoItem(new File(path).getName(), path, true);
        }
        // This is the fallback name; for ".../video/media/42" it is "42".
        String name = uri.getLastPathSegment();
        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            // Column 0 is DISPLAY_NAME, the only projected column, read from the first row when
            // there is one.
            if (cursor != null && cursor.moveToFirst()) name = cursor.getString(0);
        } catch (RuntimeException e) {
            // Unreadable item: its URI's last segment stands for the name.
        }
        return new RecordedVideoItem(name, path, false);
    }
}

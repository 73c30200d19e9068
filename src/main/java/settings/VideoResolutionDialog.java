/*
 * Shows a single-choice list of the video resolutions the recorder supports and saves the pick
 * into the ListPreference. onCreate filters the resource arrays into parallel values and titles,
 * and for non-pro users it labels heights above the device's allowed maximum as pro and counts
 * them. onPrepareDialogBuilder finds the current value in the filtered list. A click either opens
 * the premium offer or closes with a positive result, which onDialogClosed saves.
 */
package settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.ui.fragments.SettingsFragment;

import com.drabevan.screen.R;

import recorder.ScreenRecorder;

import app.recording.PanelSettings;

import java.util.ArrayList;
import java.util.List;

public class VideoResolutionDialog extends PreferenceDialogFragmentCompat {
    private int selectedIndex;
    /**
     * Number of leading rows that onItemClicked treats as pro-only; it is recomputed on each
     * onCreate.
     */
    private int proEntryCount = 0;
    private CharSequence[] values;
    private CharSequence[] titles;
    private int itemLayoutId;

    private ListPreference getListPreference() {
        return (ListPreference) getPreference();
    }

    private void onItemClicked(final DialogInterface dialog, final int which) {
        // Rows below proEntryCount are gated, which matches the labelled rows only when the
        // labelled heights come first in the resource array. Example: values 2160, 1440, 1080 and
        // 720, all supported, with an allowed height of 1080 and a non-pro user: 2160 and 1440 get
        // the pro label, proEntryCount is 2, and clicks on rows 0 and 1 open the offer.
        if (which < proEntryCount && !PanelSettings.isPro()) {
            ((SettingsFragment) getTargetFragment()).showPremiumOffer("settings_video");
            dialog.dismiss();
        } else {
            selectedIndex = which;
            // Marking the positive button makes the following dismissal report a positive result
            // to onDialogClosed.
            onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        }
    }

    public static VideoResolutionDialog newInstance(final String key) {
        final VideoResolutionDialog fragment = new VideoResolutionDialog();
        final Bundle args = new Bundle();

        args.putString("key", key);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDialogClosed(final boolean positiveResult) {
        // selectedIndex is -1 when the stored value is missing from the filtered list and no row
        // was clicked.
        if (positiveResult && selectedIndex >= 0) {
            final String value = values[selectedIndex].toString();
            final ListPreference preference = getListPreference();

            if (preference.callChangeListener(value)) {
                preference.setValue(value);
            }
        }
    }

    @Override
    protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        final String value = getListPreference().getValue();
        // The search runs over the filtered values rather than the preference's entry values, so
        // the checked index matches this dialog's rows; -1 leaves no row checked.
        selectedIndex = -1;

        for (int index = 0; values.length > index; index++) {
            if (values[index].toString().equals(value)) {
                selectedIndex = index;
                break;
            }
        }

        final VideoResolutionAdapter adapter = new VideoResolutionAdapter(getContext(), itemLayoutId, android.R.id.text1, titles);
        builder.setSingleChoiceItems(adapter, selectedIndex, this::onItemClicked);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Context context = requireContext();
        final int allowedHeight = ScreenRecorder.getMaxSupportedHeight(context);
        final List<CharSequence> newValues = new ArrayList<>();
        final List<CharSequence> newTitles = new ArrayList<>();
        final CharSequence[] values = getResources().getTextArray(R.array.pref_video_resolution_values);
        final CharSequence[] entries = getResources().getTextArray(R.array.pref_video_resolution_titles);

        proEntryCount = 0;
        for (int index = 0; values.length > index; index++) {
            final CharSequence value = values[index];
            final CharSequence entry = entries[index];
            // Each value must be a decimal integer, or parseInt throws NumberFormatException;
            // entries needs at least as many items as values.
            int intValue = Integer.parseInt(value.toString());

            // Unsupported resolutions are dropped from both lists, which keeps values and titles
            // aligned by position.
            if (ScreenRecorder.isResolutionSupported(intValue)) {
                newValues.add(value);

                if (intValue > allowedHeight && !PanelSettings.isPro()) {
                    newTitles.add(String.format("%s (%s)", entry, getResources().getString(R.string.pref_pro)));
                    proEntryCount++;
                } else {
                    newTitles.add(entry);
                }
            }
        }

        // Assigns the fields, which the local arrays above shadow.
        this.values = newValues.toArray(new CharSequence[0]);
        this.titles = newTitles.toArray(new CharSequence[0]);

        final TypedArray styledAttrs = context.obtainStyledAttributes(null, androidx.appcompat.R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);
        // The single-choice item layout of appcompat's AlertDialog attributes; 0 when the theme sets none.
        itemLayoutId = styledAttrs.getResourceId(androidx.appcompat.R.styleable.AlertDialog_singleChoiceItemLayout, 0);
        styledAttrs.recycle();
    }

    private static class VideoResolutionAdapter extends ArrayAdapter<CharSequence> {
        private Integer disabledPosition;

        public VideoResolutionAdapter(final Context context, final int resource, final int textViewResourceId, final CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public long getItemId(final int position) {
            // Ids equal positions; the titles do not change after construction, so the ids are
            // stable.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View result = super.getView(position, convertView, parent);
            final boolean disabled = disabledPosition != null && position == disabledPosition;

            // A clickable row consumes its own clicks, so the list cannot select it
            result.setAlpha(disabled ? 0.5f : 1.0f);
            result.setFocusable(disabled);
            result.setFocusableInTouchMode(disabled);
            result.setClickable(disabled);

            return result;
        }
    }
}

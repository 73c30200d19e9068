/*
 * Shows a single-choice list for the audio-source preference and writes the picked value back
 * through the ListPreference. onCreate loads titles and values from resources and reads the item
 * layout from the AlertDialog theme. onPrepareDialogBuilder checks the current value and builds
 * the list. A row click either opens the premium offer or records the index and closes with a
 * positive result, which onDialogClosed turns into a saved value. Titles and values are matched by
 * position.
 */
package settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.ui.fragments.SettingsFragment;

import com.drabevan.screen.R;

import app.recording.PanelSettings;

public class AudioSourceDialog extends PreferenceDialogFragmentCompat {
    private int selectedIndex;
    private CharSequence[] titles;
    private CharSequence[] values;
    private int itemLayoutId;

    private ListPreference getListPreference() {
        return (ListPreference) getPreference();
    }

    /**
     * Row 1 is gated for non-pro users: the offer is shown and the dialog is dismissed without
     * recording a positive button, so onDialogClosed saves nothing.
     */
    private void onItemClicked(final DialogInterface dialog, final int which) {
        if (which == 1 && !PanelSettings.isPro()) {
            ((SettingsFragment) getTargetFragment()).showPremiumOffer("settings_audio");
            dialog.dismiss();
        } else {
            selectedIndex = which;
            // Recording BUTTON_POSITIVE before dismissing makes the dismissal report a positive
            // result to onDialogClosed.
            onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        }
    }

    public static AudioSourceDialog newInstance(final String key) {
        final AudioSourceDialog fragment = new AudioSourceDialog();
        final Bundle args = new Bundle(1);

        // The base preference dialog looks up its preference by this key argument.
        args.putString("key", key);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onDialogClosed(final boolean positiveResult) {
        // selectedIndex is -1 when the stored value matches no entry and no row was clicked, and
        // this guard keeps -1 from indexing values. The change listener may still veto the new
        // value.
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

        final ListPreference preference = getListPreference();
        // findIndexOfValue searches the preference's own entry values, so these must line up by
        // position with pref_audio_source_values.
        selectedIndex = preference.findIndexOfValue(preference.getValue());
        final AudioSourceAdapter adapter = new AudioSourceAdapter(getContext(), itemLayoutId, android.R.id.text1, titles);

        // Below API 29 the second source is unavailable
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Below API 29, row 1 is greyed out and cannot be selected; the matching unavailable
            // titles are loaded in onCreate.
            adapter.setDisabledPosition(1);
        }

        builder.setSingleChoiceItems(adapter, selectedIndex, this::onItemClicked);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            titles = getResources().getTextArray(R.array.pref_audio_source_titles);
            if (!PanelSettings.isPro()) {
                // Example: a title T with pro label P becomes "T (P)"; the value at that position
                // is unchanged.
                titles[1] = String.format("%s (%s)", titles[1], getResources().getString(R.string.pref_pro));
            }
        } else {
            titles = getResources().getTextArray(R.array.pref_audio_source_unavailable_titles);
        }

        values = getResources().getTextArray(R.array.pref_audio_source_values);
        final TypedArray styledAttrs = getContext().obtainStyledAttributes(null, androidx.appcompat.R.styleable.AlertDialog, R.attr.alertDialogStyle, 0);

        // The single-choice item layout of appcompat's AlertDialog attributes; 0 when the theme sets none.
        itemLayoutId = styledAttrs.getResourceId(androidx.appcompat.R.styleable.AlertDialog_singleChoiceItemLayout, 0);
        styledAttrs.recycle();
    }

    private static class AudioSourceAdapter extends ArrayAdapter<CharSequence> {
        /**
         * Null means no row is disabled; it is set only below API 29.
         */
        private Integer disabledPosition;

        public AudioSourceAdapter(final Context context, final int resource, final int textViewResourceId, final CharSequence[] objects) {
            super(context, resource, textViewResourceId, objects);
        }

        public void setDisabledPosition(int position) {
            disabledPosition = position;
        }

        @Override
        public long getItemId(final int position) {
            // Ids equal positions, which stay stable because the titles are not changed after
            // construction.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final View result = super.getView(position, convertView, parent);
            // The null check comes first because comparing a null Integer with an int would throw
            // NullPointerException.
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

/*
 * Shows the settings screen from the R.xml.settings resource and adjusts it to the device's API
 * level and to premium status. onCreatePreferences runs before onCreateView, so the preferences,
 * the pro label and the shared preferences are ready when onCreateView changes individual items.
 * Without premium, premium-only choices are reset and the purchases category is shown, and
 * onResume hides that category again once isPro() is true. A custom adapter turns each row whose
 * summary ends with the pro label into a button for the premium offer, and two keys open custom
 * dialogs instead of the default ones.
 */
package app.ui.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.drabevan.screen.R;
import com.drabevan.screen.activities.MainActivity;
import com.zipoapps.premiumhelper.ui.preferences.PremiumCheckBoxPreference;

import app.recording.PanelSettings;
import recorder.ScreenRecorder;
import settings.AudioSourceDialog;
import settings.VideoResolutionDialog;

public class SettingsFragment extends PreferenceFragmentCompat
{
    /**
     * Holds "(X)" where X is the pro string; set in onCreatePreferences and matched against the
     * end of row summaries.
     */
    private String proLabel;
    /**
     * Default shared preferences, read in onCreateView for the stored timer value.
     */
    private SharedPreferences preferences;

    public static SettingsFragment newInstance()
    {
        return new SettingsFragment();
    }

    public void showPremiumOffer(String source)
    {
        PanelSettings.showPremiumOffer(requireActivity(), source);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        MainActivity activity = (MainActivity) requireActivity();
        // Bound to the view lifecycle owner, so the callback goes away with the view; while it is
        // enabled, back calls navigateBack instead of the default handling.
        activity.getOnBackPressedDispatcher().addCallback(this.getViewLifecycleOwner(), new OnBackPressedCallback(true)
        {
            @Override
            public void handleOnBackPressed()
            {
                activity.navigateBack();
            }
        });
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference)
    {
        // Returns early while a dialog tagged DialogPreference is still attached, so at most one
        // of these dialogs is open at a time.
        if (getParentFragmentManager().findFragmentByTag("DialogPreference") != null)
        {
            return;
        }

        // audio_source gets the custom dialog below API 29 or without premium; otherwise it falls
        // through to super.onDisplayPreferenceDialog.
        if (preference.getKey().equalsIgnoreCase("audio_source")
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !PanelSettings.isPro()))
        {
            AudioSourceDialog audioSourceDialog = AudioSourceDialog.newInstance(preference.getKey());
            audioSourceDialog.setTargetFragment(this, 0);
            // Uses the same tag the guard above looks for.
            audioSourceDialog.show(getParentFragmentManager(), "DialogPreference");
            return;
        }
        if (preference.getKey().equalsIgnoreCase("video_resolution"))
        {
            VideoResolutionDialog resolutionDialog = VideoResolutionDialog.newInstance(preference.getKey());
            resolutionDialog.setTargetFragment(this, 0);
            resolutionDialog.show(getParentFragmentManager(), "DialogPreference");
            return;
        }
        super.onDisplayPreferenceDialog(preference);
    }

    private void updatePurchasesCategory()
    {
        // A missing category is ignored; the category stays visible only while isPro() is false.
        PreferenceCategory purchases = findPreference("purchases_category");
        if (purchases == null) return;
        purchases.setVisible(!PanelSettings.isPro());
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen screen)
    {
        // Row binding is hooked here; PreferenceGroupAdapter is a restricted library class, hence
        // the lint suppression.
        return new PreferenceGroupAdapter(screen)
        {
            @SuppressLint("RestrictedApi")
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position)
            {
                super.onBindViewHolder(holder, position);
                CharSequence summary = getItem(position).getSummary();
                // Items marked as pro open the premium offer when tapped
                if (!TextUtils.isEmpty(summary) && summary.toString().endsWith(proLabel))
                {
                    // Enables the row even when its preference is disabled, so taps still arrive.
                    // With label "(X)", a summary "Text (X)" matches but "(X) Text" does not.
                    holder.itemView.setEnabled(true);
                    // Set after super.onBindViewHolder, so it replaces the click listener the
                    // preference attached and the preference's own click no longer runs.
                    holder.itemView.setOnClickListener(this::onRemoveAdsClicked);
                }
            }

            private void onRemoveAdsClicked(View view)
            {
                showPremiumOffer("settings_remove_ads");
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Below API 24 the pause option is disabled and given a summary saying it is unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            // findPreference returns null for a key absent from R.xml.settings, so each key used
            // in this method must exist there or the next call throws NullPointerException.
            Preference pausePreference = findPreference("pause");
            pausePreference.setEnabled(false);
            pausePreference.setSummary(R.string.pref_pause_feature_summary_unavailable);
        }

        ListPreference resolutionPreference = findPreference("video_resolution");
        // When getValue() is null and an activity is attached, setValue is given the maximum supported height
        // as a decimal string. For example, 1080 becomes "1080".
        if (resolutionPreference.getValue() == null && getActivity() != null)
        {
            int maxHeight = ScreenRecorder.getMaxSupportedHeight(this.getActivity());
            resolutionPreference.setValue(Integer.toString(maxHeight));
        }

        findPreference("share").setOnPreferenceClickListener(this::onShareClicked);
        Preference timerPreference = findPreference("key_timer_seconds");
        // The stored timer value defaults to "3"; the icon is set now and updated on later changes
        // by onTimerChanged.
        applyTimerIcon(timerPreference, preferences.getString("key_timer_seconds", "3"));
        timerPreference.setOnPreferenceChangeListener(this::onTimerChanged);
        findPreference("debug").setVisible(false);

        // Without premium, both panel checkboxes get setChecked(false), audio_source is given
        // "microphone", and the resolution is lowered to the supported maximum.
        if (!PanelSettings.isPro())
        {
            ((PremiumCheckBoxPreference) findPreference("moveable_control_panel")).setChecked(false);
            ((PremiumCheckBoxPreference)findPreference("hide_control_panel")).setChecked(false);
            ((ListPreference) findPreference("audio_source")).setValue("microphone");

            // requireContext throws if the fragment is detached, unlike the getActivity check used
            // above.
            int maxHeight = ScreenRecorder.getMaxSupportedHeight(requireContext());
            // getValue() must hold a decimal integer here, or parseInt throws. For example, "2160" with
            // a maximum of 1080 is replaced by "1080".
            if (Integer.parseInt(resolutionPreference.getValue()) > maxHeight)
            {
                resolutionPreference.setValue(Integer.toString(maxHeight));
            }

            ((PreferenceCategory) findPreference("purchases_category")).setVisible(true);
        }

        // The changes above are made before super builds the list view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        setPreferencesFromResource(R.xml.settings, rootKey);
        proLabel = String.format("(%s)", getString(R.string.pref_pro));

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    private boolean onTimerChanged(Preference preference, Object newValue)
    {
        applyTimerIcon(preference, (String) newValue);
        // Returning true lets the new value be stored.
        return true;
    }

    private void applyTimerIcon(Preference timerPreference, String seconds)
    {
        // A non-numeric value throws NumberFormatException. Numbers other than 3, 5 and 10 leave
        // the icon as it was; for example "5" selects ic_timer_5, while "7" changes nothing.
        switch (Integer.parseInt(seconds))
        {
            case 3:
                timerPreference.setIcon(R.drawable.ic_timer_3);
                return;
            case 5:
                timerPreference.setIcon(R.drawable.ic_timer_5);
                return;
            case 10:
                timerPreference.setIcon(R.drawable.ic_timer_10);
                return;
        }
    }

    private boolean onShareClicked(Preference preference)
    {
        PanelSettings.shareApp(requireActivity());
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updatePurchasesCategory();
    }
}

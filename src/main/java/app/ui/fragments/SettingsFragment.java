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
    private String proLabel;
    private SharedPreferences preferences;

    public static SettingsFragment newInstance()
    {
        return new SettingsFragment();
    }

    public void openSettingsPage(String key)
    {
        PanelSettings.showPremiumOffer(requireActivity(), key);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        MainActivity activity = (MainActivity) requireActivity();
        activity.getOnBackPressedDispatcher().c(this.getViewLifecycleOwner(), new OnBackPressedCallback(true)
        {
            @Override
            public void b()
            {
                activity.navigateBack();
            }
        });
    }

    @Override
    public void h(Preference preference)
    {
        // Any fragment found under the "DialogPreference" tag makes this tap a no-op, so only one
        // such dialog opens at a time.
        if (getParentFragmentManager().k0("DialogPreference") != null)
        {
            return;
        }

        // audio_source gets the custom dialog below API 29 or without premium; otherwise it falls
        // through to super.h.
        if (preference.p().equalsIgnoreCase("audio_source") && (Build.VERSION.SDK_INT < 29 || !PanelSettings.hasPremium()))
        {
            AudioSourceDialog audioSourceDialog = AudioSourceDialog.newInstance(preference.p());
            audioSourceDialog.setTargetFragment(this, 0);
            // This tag must match the lookup above so that a second tap is ignored while this
            // dialog is showing.
            audioSourceDialog.show(getParentFragmentManager(), "DialogPreference");
            return;
        }
        if (preference.p().equalsIgnoreCase("video_resolution"))
        {
            VideoResolutionDialog resolutionDialog = VideoResolutionDialog.newInstance(preference.p());
            resolutionDialog.setTargetFragment(this, 0);
            resolutionDialog.show(getParentFragmentManager(), "DialogPreference");
            return;
        }
        super.h(preference);
    }

    /**
     * This runs on every resume, so the category follows the current premium state. A settings
     * screen without the category is tolerated.
     */
    private void updatePurchasesCategory()
    {
        PreferenceCategory purchases = f("purchases_category");
        if (purchases == null) return;
        purchases.B0(!PanelSettings.hasPremium());
    }

    @Override
    @SuppressLint("RestrictedApi")
    protected RecyclerView.Adapter o(PreferenceScreen screen)
    {
        // The adapter's row binding is overridden so that rows marked with proLabel are redirected
        // to the premium offer.
        return new PreferenceGroupAdapter(screen)
        {
            @SuppressLint("RestrictedApi")
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder, int position)
            {
                super.onBindViewHolder(holder, position);
                CharSequence summary = h(position).C();
                // Items marked as pro open the premium offer when tapped
                if (!TextUtils.isEmpty(summary) && summary.toString().endsWith(proLabel))
                {
                    // These are set after super binding, so this enabled state and click listener
                    // override whatever the default binding applied.
                    holder.itemView.setEnabled(true);
                    holder.itemView.setOnClickListener(this::onRemoveAdsClicked);
                }
            }

            private void onRemoveAdsClicked(View view)
            {
                openSettingsPage("settings_remove_ads");
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            Preference pausePreference = f("pause");
            pausePreference.l0(false);
            pausePreference.w0(R.string.pref_pause_feature_summary_unavailable);
        }

        ListPreference resolutionPreference = f("video_resolution");
        // When R0() is null and an activity is attached, T0 is given the maximum supported height
        // as a decimal string. For example, 1080 becomes "1080".
        if (resolutionPreference.R0() == null && getActivity() != null)
        {
            int maxHeight = ScreenRecorder.getMaxSupportedHeight(this.getActivity());
            resolutionPreference.T0(Integer.toString(maxHeight));
        }

        f("share").u0(this::onShareClicked);
        Preference timerPreference = f("key_timer_seconds");
        // When nothing is stored, "3" is used, which matches the 3-second icon.
        applyTimerIcon(timerPreference, preferences.getString("key_timer_seconds", "3"));
        timerPreference.t0(this::onTimerChanged);
        f("debug").B0(false);

        // Without premium, both panel checkboxes get I0(false), audio_source is given
        // "microphone", and the resolution is lowered to the supported maximum.
        if (!PanelSettings.hasPremium())
        {
            ((PremiumCheckBoxPreference) f("moveable_control_panel")).I0(false);
            ((PremiumCheckBoxPreference)f("hide_control_panel")).I0(false);
            ((ListPreference) f("audio_source")).T0("microphone");

            int maxHeight = ScreenRecorder.getMaxSupportedHeight(requireContext());
            // R0() must hold a decimal integer here, or parseInt throws. For example, "2160" with
            // a maximum of 1080 is replaced by "1080".
            if (Integer.parseInt(resolutionPreference.R0()) > maxHeight)
            {
                resolutionPreference.T0(Integer.toString(maxHeight));
            }

            ((PreferenceCategory) f("purchases_category")).B0(true);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void q(Bundle savedInstanceState, String rootKey)
    {
        y(R.xml.settings, rootKey);
        // For example, if pref_pro reads "PRO", proLabel is "(PRO)", and a summary like "Hide
        // panel (PRO)" matches the check in the adapter.
        proLabel = String.format("(%s)", getString(R.string.pref_pro));

        // This must be assigned before onCreateView reads the timer value.
        preferences = PreferenceManager.b(getContext());
    }

    /**
     * newValue is cast to String, and it must be digits because applyTimerIcon parses it.
     */
    private boolean onTimerChanged(Preference preference, Object newValue)
    {
        applyTimerIcon(preference, (String) newValue);
        return true;
    }

    /**
     * Only 3, 5 and 10 set an icon, and other numbers leave it unchanged. Non-numeric text throws
     * NumberFormatException.
     */
    private void applyTimerIcon(Preference timerPreference, String seconds)
    {
        switch (Integer.parseInt(seconds))
        {
            case 3:
                timerPreference.n0(R.drawable.ic_timer_3);
                return;
            case 5:
                timerPreference.n0(R.drawable.ic_timer_5);
                return;
            case 10:
                timerPreference.n0(R.drawable.ic_timer_10);
                return;
        }
    }

    private boolean onShareClicked(Preference preference)
    {
        PanelSettings.shareApp(requireActivity());
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        updatePurchasesCategory();
    }
}

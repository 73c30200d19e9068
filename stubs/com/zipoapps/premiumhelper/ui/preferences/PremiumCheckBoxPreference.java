// Stand-in for the premium check-box preference of Zipoapps' PremiumHelper (a vendor library that is not served):
// a plain CheckBoxPreference; the settings screen itself unchecks it for users without premium.
package com.zipoapps.premiumhelper.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class PremiumCheckBoxPreference extends CheckBoxPreference {

    public PremiumCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

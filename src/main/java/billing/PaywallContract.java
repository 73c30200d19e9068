package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drabevan.screen.activities.GoPro2Activity;
import com.drabevan.screen.activities.GoProActivity;
import com.prometheusinteractive.billing.paywall.model.PaywallResult;
import com.prometheusinteractive.billing.paywall.model.PaywallSetup;

import paywall.PaywallSource;

/**
 * Opens the paywall screen that the setup's variant names and reads back its result: null when it was closed
 * without a purchase or a reward.
 */
public class PaywallContract extends ActivityResultContract<PaywallSetup, PaywallResult> {

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, PaywallSetup setup) {
        final Class<? extends Activity> screen = PaywallSource.VARIANT_GO_PRO2.equals(setup.getVariant())
                ? GoPro2Activity.class : GoProActivity.class;
        return new Intent(context, screen)
                .putExtra("EXTRA_OFFERING_ID", setup.getOfferingId())
                .putExtra("EXTRA_SOURCE", setup.getSource())
                .putExtra("REFRESH_CONFIG", setup.isRefreshConfig());
    }

    @Nullable
    @Override
    public PaywallResult parseResult(int resultCode, @Nullable Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getParcelableExtra("PAYWALL_RESULT");
    }
}

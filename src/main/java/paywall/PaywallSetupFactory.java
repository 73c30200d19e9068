package paywall;

import android.content.Context;
import android.text.TextUtils;

import com.prometheusinteractive.billing.paywall.model.PaywallSetup;

/**
 * Builds what a paywall opens with.
 */
public final class PaywallSetupFactory {

    private PaywallSetupFactory() {
    }

    /**
     * @param offeringId    the store offering sold; empty or null means the store's default one
     * @param source        where the paywall opens from, for analytics
     * @param variant       the design, a PaywallSource variant
     * @param refreshConfig whether the paywall waits for fresh remote config; false shows it with the values at hand,
     *                      as for a preloaded paywall (config just fetched) or a fallback design
     */
    public static PaywallSetup create(Context context, String offeringId, String source, String variant,
                                      boolean refreshConfig) {
        return new PaywallSetup(TextUtils.isEmpty(offeringId) ? null : offeringId, source != null ? source : "",
                variant, refreshConfig);
    }
}

package billing;

import androidx.annotation.Nullable;

import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.PricingPhase;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.SubscriptionOption;

/**
 * Reads store products the way the paywall reports and shows them.
 */
public final class ProductUtils {

    private ProductUtils() {
    }

    /**
     * The product id without the base plan that the store adds to a subscription's id, e.g. "pro_yearly:yearly" gives
     * "pro_yearly".
     */
    public static String toProductId(String storeProductId) {
        final int colon = storeProductId.indexOf(':');
        return colon >= 0 ? storeProductId.substring(0, colon) : storeProductId;
    }

    /**
     * The free trial of the product's default offer; null when it has none.
     */
    @Nullable
    public static Period getTrialPeriod(StoreProduct product) {
        final SubscriptionOption option = product.getDefaultOption();
        final PricingPhase freePhase = option != null ? option.getFreePhase() : null;
        return freePhase != null ? freePhase.getBillingPeriod() : null;
    }
}

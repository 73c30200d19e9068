// Stand-in for the maker's store layer over RevenueCat (the billing service, not rebuilt here). Products come from a
// small catalog file: the path in the system property "screen.store.catalog", else stubs/store-catalog.txt under the
// working directory (the project root in the Maven build). Each line holds offering, product id, type (SUBS or INAPP),
// price in micros, ISO 4217 currency, ISO-8601 billing period and free trial ("-" for none), split by blanks; "#"
// starts a comment. A null or empty offering id means the "default" offering; an unknown one has no products.
// The store answers UNPAID: a purchase never completes and there are no entitlements. Nothing here switches it to
// paid: only test code may (by setting the paid field); then purchases complete and the "pro" entitlement is held.
package store;

import android.content.Context;

import androidx.annotation.NonNull;

import com.revenuecat.purchases.ProductType;
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.PricingPhase;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.SubscriptionOption;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.Entitlement;
import billing.ProductUtils;
import operations.EntitlementsParams;
import operations.Operation;
import operations.ProductsParams;
import operations.PurchaseOperation;
import operations.PurchaseParams;
import results.PurchaseResult;

public final class StoreClient {

    public static final String CATALOG_PROPERTY = "screen.store.catalog";
    private static final String DEFAULT_CATALOG = "stubs/store-catalog.txt";
    private static final String DEFAULT_OFFERING = "default";
    private static final String PRO_ENTITLEMENT = "pro";

    public static final Companion Companion = new Companion();

    private static final StoreClient INSTANCE = new StoreClient();
    /** False: the store answers unpaid. Only test code sets it. */
    private static volatile boolean paid;
    private static volatile String purchasedProductId;

    private StoreClient() {
    }

    public static final class Companion {
        private Companion() {
        }

        @NonNull
        public StoreClient getInstance(@NonNull Context context) {
            return INSTANCE;
        }
    }

    /** The offering's products, in catalog order. */
    @NonNull
    public Operation<ProductsParams, List<StoreProduct>> getProductsOperation() {
        return params -> readOffering(params.getOfferingId());
    }

    /** The entitlements the user holds: none while the store is unpaid. */
    @NonNull
    public Operation<EntitlementsParams, List<Entitlement>> getEntitlementsOperation() {
        return params -> {
            if (!paid) {
                return Collections.emptyList();
            }
            // An entitlement names the subscription, without the base plan of the store id.
            String productId = purchasedProductId;
            if (productId == null) {
                final List<StoreProduct> products = readOffering(null);
                if (products.isEmpty()) {
                    return Collections.emptyList();
                }
                productId = products.get(0).getId();
            }
            return Collections.singletonList(new Entitlement(PRO_ENTITLEMENT, ProductUtils.toProductId(productId)));
        };
    }

    @NonNull
    public PurchaseOperation getPurchaseOperation() {
        return params -> purchase(params);
    }

    private static PurchaseResult purchase(PurchaseParams params) throws Exception {
        final String productId = params.getProductId();
        if (productId == null) {
            throw new IllegalArgumentException("No product to purchase");
        }
        if (findProduct(productId) == null) {
            throw new IllegalArgumentException("Unknown product " + productId);
        }
        if (!paid) {
            throw new IllegalStateException("The purchase of " + productId + " did not complete");
        }
        purchasedProductId = productId;
        return new PurchaseResult(productId);
    }

    private static StoreProduct findProduct(String productId) throws IOException {
        for (String[] line : readCatalog()) {
            if (line[1].equals(productId)) {
                return toProduct(line);
            }
        }
        return null;
    }

    private static List<StoreProduct> readOffering(String offeringId) throws IOException {
        final String offering = offeringId == null || offeringId.isEmpty() ? DEFAULT_OFFERING : offeringId;
        final List<StoreProduct> products = new ArrayList<>();
        for (String[] line : readCatalog()) {
            if (line[0].equals(offering)) {
                products.add(toProduct(line));
            }
        }
        return products;
    }

    private static List<String[]> readCatalog() throws IOException {
        final String path = System.getProperty(CATALOG_PROPERTY, DEFAULT_CATALOG);
        final File file = new File(path);
        if (!file.isFile()) {
            return Collections.emptyList();
        }
        final List<String[]> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            final int comment = line.indexOf('#');
            final String text = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (text.isEmpty()) {
                continue;
            }
            final String[] fields = text.split("\\s+");
            if (fields.length != 7) {
                throw new IOException("A catalog line needs 7 fields: " + line);
            }
            lines.add(fields);
        }
        return lines;
    }

    private static StoreProduct toProduct(String[] fields) {
        final ProductType type = ProductType.valueOf(fields[2]);
        final Price price = new Price(Long.parseLong(fields[3]), fields[4]);
        final Period period = "-".equals(fields[5]) ? null : new Period(fields[5]);
        final SubscriptionOption option = type == ProductType.SUBS
                ? new SubscriptionOption("-".equals(fields[6]) ? null : new PricingPhase(new Period(fields[6])))
                : null;
        return new StoreProduct(fields[1], type, price, period, option);
    }
}

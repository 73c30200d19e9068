package billing;

import androidx.annotation.NonNull;

/**
 * An entitlement the user holds in the store, such as "pro", with the product that grants it.
 */
public final class Entitlement {

    private final String identifier;
    private final String productId;

    public Entitlement(@NonNull String identifier, @NonNull String productId) {
        this.identifier = identifier;
        this.productId = productId;
    }

    @NonNull
    public String getIdentifier() {
        return identifier;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }
}

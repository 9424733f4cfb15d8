package app.billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which can't be had here: the store's catalogue of
 * the seven managed products, each with its price in micros, in one currency, and the purchases
 * made there. It answers unpaid to every purchase; only a test's own call to markPaid changes that.
 */
public class BillingService {

    private final Map<String, Long> priceMicros = new HashMap<>();
    private final Set<String> paid = new HashSet<>();

    public BillingService() {
        priceMicros.put("managed.product.a", 1990000L);
        priceMicros.put("managed.product.b", 2990000L);
        priceMicros.put("managed.product.c", 2990000L);
        priceMicros.put("managed.product.a_b", 3990000L);
        priceMicros.put("managed.product.a_c", 3990000L);
        priceMicros.put("managed.product.b_c", 4990000L);
        priceMicros.put("managed.product.a_b_c", 5990000L);
    }

    public String getCurrencyCode() {
        return "EUR";
    }

    public long getPriceMicros(String productId) {
        return priceMicros.get(productId);
    }

    /**
     * Whether the store took payment for the product.
     */
    public boolean purchase(String productId) {
        return paid.contains(productId);
    }

    /**
     * For tests only: the store takes payment for this product from now on.
     */
    public void markPaid(String productId) {
        paid.add(productId);
    }
}

// Stand-in for Google Play Billing, used because the real library is not available here.
// It takes no payment: every purchase is answered unpaid (USER_CANCELED); only a test can
// record a paid purchase, through StandInStore.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A purchase as the store reports it at one moment; it does not change afterwards. */
public final class Purchase {
    private final List<String> products;
    private final int quantity;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    Purchase(String productId, int quantity, String purchaseToken, int purchaseState, boolean acknowledged) {
        this.products = Collections.singletonList(productId);
        this.quantity = quantity;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    Purchase withAcknowledged() {
        return new Purchase(products.get(0), quantity, purchaseToken, purchaseState, true);
    }

    @Override
    public String toString() {
        return "Purchase{product=" + products.get(0) + ", quantity=" + quantity + ", token=" + purchaseToken + "}";
    }

    /** Values of getPurchaseState(). */
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}

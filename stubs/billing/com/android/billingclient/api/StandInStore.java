// Stand-in for Google Play Billing, used because the real library is not available here.
// It takes no payment: every purchase is answered unpaid (USER_CANCELED); only a test can
// record a paid purchase, through StandInStore.
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The state of the stand-in store, shared by every BillingClient: a fixed catalogue of four
 * in-app credit products, the paid purchases not yet consumed, and the connected clients.
 *
 * The public methods are test hooks: call them ONLY from tests. The app never pays for
 * anything; a test plays the part of a user who paid. State is static and survives between
 * tests, so tests call reset() between them.
 */
public final class StandInStore {
    private static final List<ProductDetails> CATALOGUE = Arrays.asList(
            product("afcr10000", "10,000 credits", "$1.99"),
            product("afcr50000", "50,000 credits", "$4.99"),
            product("afcr300000", "300,000 credits", "$19.99"),
            product("afcr1400000", "1,400,000 credits", "$79.99"));

    /** Paid, unconsumed purchases by token; all of them are ProductType.INAPP. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private static final Set<BillingClient> CONNECTED = new LinkedHashSet<>();
    private static int lastToken = 0;

    private StandInStore() {
    }

    /**
     * Tests only. Records a paid, unconsumed purchase (PURCHASED, new token) of quantity units of
     * productId, and tells the PurchasesUpdatedListener of every connected client
     * onPurchasesUpdated(OK, [that purchase]) on the main thread, as if the user had just paid.
     *
     * @return the recorded purchase
     * @throws IllegalArgumentException if productId is null or empty or quantity is below 1
     */
    public static synchronized Purchase completePurchase(String productId, int quantity) {
        Purchase purchase = addOwnedPurchase(productId, quantity);
        List<Purchase> purchases = Collections.singletonList(purchase);
        for (BillingClient client : CONNECTED)
            client.deliverPurchasesUpdated(BillingClient.result(BillingClient.BillingResponseCode.OK), purchases);
        return purchase;
    }

    /**
     * Tests only. Records a paid, unconsumed purchase like completePurchase but tells no one, as
     * for a purchase paid while the app was closed; queryPurchasesAsync will list it.
     *
     * @return the recorded purchase
     * @throws IllegalArgumentException if productId is null or empty or quantity is below 1
     */
    public static synchronized Purchase addOwnedPurchase(String productId, int quantity) {
        if (productId == null || productId.isEmpty())
            throw new IllegalArgumentException("productId must be set");
        if (quantity < 1)
            throw new IllegalArgumentException("quantity must be at least 1");
        lastToken++;
        Purchase purchase = new Purchase(productId, quantity, "stand-in-token-" + lastToken,
                Purchase.PurchaseState.PURCHASED, false);
        OWNED.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    /**
     * Tests only. Forgets every purchase and disconnects every client (a client must
     * startConnection again). Tokens stay unique across resets.
     */
    public static synchronized void reset() {
        OWNED.clear();
        CONNECTED.clear();
    }

    static ProductDetails findProduct(String productId) {
        for (ProductDetails details : CATALOGUE) {
            if (details.getProductId().equals(productId))
                return details;
        }
        return null;
    }

    static synchronized void connect(BillingClient client) {
        CONNECTED.add(client);
    }

    static synchronized void disconnect(BillingClient client) {
        CONNECTED.remove(client);
    }

    static synchronized boolean isConnected(BillingClient client) {
        return CONNECTED.contains(client);
    }

    static synchronized List<Purchase> ownedPurchases(String productType) {
        if (!BillingClient.ProductType.INAPP.equals(productType))
            return new ArrayList<>();
        return new ArrayList<>(OWNED.values());
    }

    static synchronized boolean consume(String purchaseToken) {
        return OWNED.remove(purchaseToken) != null;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        Purchase purchase = OWNED.get(purchaseToken);
        if (purchase == null)
            return false;
        OWNED.put(purchaseToken, purchase.withAcknowledged());
        return true;
    }

    /** Runs the callback later on the Android main thread. */
    static void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static ProductDetails product(String productId, String name, String formattedPrice) {
        return new ProductDetails(productId, BillingClient.ProductType.INAPP, name, formattedPrice);
    }
}

// Stand-in for Google Play Billing, used because the real library is not available here.
// It takes no payment: every purchase is answered unpaid (USER_CANCELED); only a test can
// record a paid purchase, through StandInStore.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A client of the stand-in store. Every listener is called later on the Android main thread.
 * A client is connected from startConnection until endConnection (or StandInStore.reset());
 * while it is not connected, its calls answer SERVICE_DISCONNECTED. startConnection may be
 * called again after endConnection.
 */
public final class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** The context is not needed by the stand-in. */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        StandInStore.connect(this);
        StandInStore.deliver(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        StandInStore.disconnect(this);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        int code = check(params);
        if (code == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                ProductDetails details = StandInStore.findProduct(product.getProductId());
                if (details != null && details.getProductType().equals(product.getProductType()))
                    found.add(details);
            }
        }
        BillingResult result = result(code);
        StandInStore.deliver(() -> listener.onProductDetailsResponse(result, found));
    }

    /** Never takes payment: answers OK ("launched"), then tells the listener USER_CANCELED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = check(params);
        if (code != BillingResponseCode.OK)
            return result(code);
        deliverPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        return result(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        int code = check(params);
        List<Purchase> owned = code == BillingResponseCode.OK
                ? StandInStore.ownedPurchases(params.getProductType())
                : new ArrayList<>();
        BillingResult result = result(code);
        StandInStore.deliver(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = check(params);
        if (code == BillingResponseCode.OK && !StandInStore.consume(params.getPurchaseToken()))
            code = BillingResponseCode.ITEM_NOT_OWNED;
        BillingResult result = result(code);
        String token = params == null ? null : params.getPurchaseToken();
        StandInStore.deliver(() -> listener.onConsumeResponse(result, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        int code = check(params);
        if (code == BillingResponseCode.OK && !StandInStore.acknowledge(params.getPurchaseToken()))
            code = BillingResponseCode.ITEM_NOT_OWNED;
        BillingResult result = result(code);
        StandInStore.deliver(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    void deliverPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        StandInStore.deliver(() -> purchasesUpdatedListener.onPurchasesUpdated(result, purchases));
    }

    private int check(Object params) {
        if (!StandInStore.isConnected(this))
            return BillingResponseCode.SERVICE_DISCONNECTED;
        if (params == null)
            return BillingResponseCode.DEVELOPER_ERROR;
        return BillingResponseCode.OK;
    }

    static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Stand-in store: response " + code);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Accepted for the caller's sake; the stand-in never has pending purchases. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("a PurchasesUpdatedListener must be set");
            return new BillingClient(listener);
        }
    }

    /** Values of BillingResult.getResponseCode(). */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}

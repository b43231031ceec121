// Stand-in for Google Play Billing, used because the real library is not available here.
// It takes no payment: every purchase is answered unpaid (USER_CANCELED); only a test can
// record a paid purchase, through StandInStore.
package com.android.billingclient.api;

/** Answer to BillingClient.acknowledgePurchase. */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

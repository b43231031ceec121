// Stand-in for Google Play Billing, used because the real library is not available here.
// It takes no payment: every purchase is answered unpaid (USER_CANCELED); only a test can
// record a paid purchase, through StandInStore.
package com.android.billingclient.api;

import java.util.List;

/** Told of purchases made through launchBillingFlow (or paid by a test through StandInStore). */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

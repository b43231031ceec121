// Stand-in for Google Play Billing, used because the real library is not available here.
// It takes no payment: every purchase is answered unpaid (USER_CANCELED); only a test can
// record a paid purchase, through StandInStore.
package com.android.billingclient.api;

import java.util.List;

/** Answer to BillingClient.queryPurchasesAsync. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

// Stand-in for Google Play Billing, used because the real library is not available here.
// It takes no payment: every purchase is answered unpaid (USER_CANCELED); only a test can
// record a paid purchase, through StandInStore.
package com.android.billingclient.api;

/** The outcome of a call: a BillingClient.BillingResponseCode and a message for logs. */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}

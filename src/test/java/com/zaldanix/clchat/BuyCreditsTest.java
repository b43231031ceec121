/*
 * Checks that bought credit products raise the balance shown on the buy and chat screens, driving
 * purchases through StandInStore, whose state is reset before each test.
 */
package com.zaldanix.clchat;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StandInStore;
import com.zaldanix.clchat.helpers.BillingHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyCreditsTest extends AppTestBase {
    @Before
    public void resetStore() {
        StandInStore.reset();
    }

    @Test
    public void startCreditsPurchasePaidWhileAppWasClosed() {
        // A purchase already owned before launch is credited while the app starts, and shown with
        // a grouping comma.
        StandInStore.addOwnedPurchase(BillingHelper.PRODUCT_ID_50000_CREDITS, 1);
        startApp();

        assertEquals(50000, App.Prefs.General.getCredits(), 0);
        assertEquals("Credits: 50,000", text(R.id.textViewCredits));
    }

    @Test
    public void buyCreditsScreenListsProductsAndShowsBoughtCredits() {
        startApp();
        ((TextView) view(R.id.textBuyCredits)).performClick();
        idle();

        assertEquals("Credits: 0", text(R.id.textCredits));
        RecyclerView list = view(R.id.list);
        // Four product rows; row 1 is the 50,000-credit product.
        assertEquals(4, list.getChildCount());
        ViewGroup row = (ViewGroup) list.getChildAt(1);
        assertEquals("50,000 credits", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("50,000 credits", ((TextView) row.findViewById(R.id.description)).getText().toString());
        assertEquals("$4.99", ((TextView) row.findViewById(R.id.price)).getText().toString());

        // Tapping the row only starts the purchase; credits stay 0 until the store completes it.
        row.performClick();
        idle();
        assertEquals(0, App.Prefs.General.getCredits(), 0);

        // Completing it updates the buy screen and, after going back, the chat screen.
        StandInStore.completePurchase(BillingHelper.PRODUCT_ID_50000_CREDITS, 1);
        idle();
        assertEquals("Credits: 50,000", text(R.id.textCredits));
        ((TextView) view(R.id.textChat)).performClick();
        idle();
        assertEquals("Credits: 50,000", text(R.id.textViewCredits));
    }

    @Test
    public void purchasesAddQuantityTimesCreditsAndUnknownProductsNothing() {
        // The -20 start balance doesn't carry into the total: quantity 3 of 300,000 gives 900,000,
        // not 899,980.
        App.Prefs.General.setCredits(-20);
        startApp();

        StandInStore.completePurchase(BillingHelper.PRODUCT_ID_300000_CREDITS, 3);
        idle();
        assertEquals(900000, App.Prefs.General.getCredits(), 0);

        // A product ID the app doesn't sell leaves the balance as it was.
        StandInStore.completePurchase("afcrgift", 1);
        idle();
        assertEquals(900000, App.Prefs.General.getCredits(), 0);
    }
}

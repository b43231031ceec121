/*
 * Sells in-app credit packs through the Google Play Billing library and adds the bought credits to
 * the balance stored in App.Prefs. The calls must come in order: initialize() builds one shared
 * static client, startConnection() connects it and sets IsStarted, and after that queryProducts(),
 * purchaseProduct() and queryPurchases() may run. Purchase results from the billing flow and from
 * queryPurchases() both go through onPurchasesUpdated() to handlePurchase() and consumePurchase().
 * Only after Play confirms a consume are credits added and the registered PurchaseListener told
 * about each product. All state is static, so the whole app shares one client, one connection flag
 * and one listener.
 */
package com.zaldanix.clchat.helpers;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zaldanix.clchat.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper that is never instantiated; the client, the connection flag and the listener
 * below are shared by every caller.
 */
@SuppressWarnings({"DeprecatedIsStillUsed", "unused", "java:S2095"})
public class BillingHelper
{
    // Tag passed to every Log call in this class.
    private static final String TAG = "BillingHelper";

    // Stays null until initialize() succeeds; each public entry point checks it and only logs and
    // returns while it is null.
    private static BillingClient Client                  = null;
    // True only between a successful onBillingSetupFinished and the next disconnect, failed setup,
    // new startConnection() or endConnection(); most operations refuse to run while it is false.
    private static boolean       IsStarted               = false;
    // The one receiver for product IDs after a purchase is consumed; the field shares its name
    // with the nested interface type.
    private static PurchaseListener PurchaseListener     = null;
    // Play product IDs for the credit packs; getCreditsPerProduct() takes the pack size from the
    // trailing digits of these strings.
    public static final String   PRODUCT_ID_10000_CREDITS   = "afcr10000";
    public static final String   PRODUCT_ID_50000_CREDITS   = "afcr50000";
    public static final String   PRODUCT_ID_300000_CREDITS  = "afcr300000";
    public static final String   PRODUCT_ID_1400000_CREDITS = "afcr1400000";
    // Recognised when a purchase is consumed, but getProductDetailList() does not include it, so
    // queryProducts() never offers it for sale.
    public static final String   PRODUCT_ID_TRIAL1000_CREDITS = "afcrtrial1000";

    // Builds the client once and does not connect it; a second call returns at once while Client
    // is set. If the builder throws, Client stays null and every later call logs and does nothing.
    public static void initialize(Context context)
    {
        if(Client != null)
            return;

        Log.d(TAG, "initialize()");
        try
        {
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            // Every purchase update from Play is sent to the shared handler, so purchases made
            // through purchaseProduct() get consumed and credited there.
            builder.setListener(new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                    BillingHelper.onPurchasesUpdated(billingResult, list);
                }
            });
            builder.enablePendingPurchases();
            Client = builder.build();
        }
        catch(Exception er)
        {
            Log.e(TAG, "initialize()", er);
        }
    }

    // Closes the connection and clears IsStarted but keeps Client, so initialize() will not
    // rebuild it and startConnection() can reconnect the same client.
    public static void endConnection()
    {
        Log.d(TAG, "endConnection()");
        try
        {
            if(Client != null)
            {
                Client.endConnection();
                IsStarted = false;
            }
        }
        catch(Exception er)
        {
            Log.e(TAG, "endConnection()", er);
        }
    }

    // Handles results both from the purchase flow and from queryPurchases(). An OK result with
    // purchases handles each one. A cancel is only logged. Any other non-OK code is logged with
    // its debug message. An OK result with a null or empty list falls into the last branch and is
    // skipped without a log.
    private static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0)
        {
            Log.d(TAG, "onPurchasesUpdated()");
            for (Purchase purchase : purchases)
                handlePurchase(purchase);
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
        {
            Log.d(TAG, "onPurchasesUpdated() User cancelled");
        }
        else
        {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
               Log.d(TAG, "onPurchasesUpdated() failed: " + billingResult.getResponseCode() + " (" + billingResult.getDebugMessage() + ")");
        }
    }

    // Same as the two-argument form with no failure callback.
    public static void startConnection(final Runnable callbackSuccess)
    {
        startConnection(callbackSuccess, null);
    }
    // Connects the client asynchronously, and only a setup result of OK sets IsStarted and runs
    // callbackSuccess. A failed setup or a later disconnect clears the flag and runs
    // callbackFailure if one was given. Nothing here retries, so the caller must call
    // startConnection() again.
    public static void startConnection(final Runnable callbackSuccess, final Runnable callbackFailure)
    {
        if(Client == null)
        {
            Log.d(TAG, "startConnection() failed, invalid Client");
            return;
        }

        // Cleared before connecting so that operations are refused while setup is still in
        // progress.
        IsStarted = false;
        try
        {
            Client.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG, "startConnection() failed, onBillingServiceDisconnected()");
                    IsStarted = false;
                    if(callbackFailure != null)
                        callbackFailure.run();
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        Log.d(TAG, "startConnection() succeeded");
                        IsStarted = true;
                        if(callbackSuccess != null)
                            callbackSuccess.run();
                    }
                    else
                    {
                        Log.d(TAG, "startConnection() failed, BillingResult=" + billingResult.getResponseCode() + " (" + billingResult.getDebugMessage()+")");
                        IsStarted = false;
                        if(callbackFailure != null)
                            callbackFailure.run();
                    }
                }
            });
        }
        catch(Exception er)
        {
            Log.e(TAG, "startConnection()", er);
        }
    }

    // Gets the product details list on OK, or null when the query fails.
    public interface QueryProductsResult
    {
        void onResults(List<ProductDetails> products);
    }

    // Looks up Play details for the four credit packs in getProductDetailList(). The callback is
    // not called at all when the client is missing or not started, or when the query throws; it
    // gets null when Play answers with a non-OK code.
    public static void queryProducts(final QueryProductsResult callback)
    {
        if(Client == null)
        {
            Log.d(TAG, "queryProducts() failed, invalid Client");
            return;
        }

        if(IsStarted == false)
        {
            Log.d(TAG, "queryProducts() startConnection() not complete");
            return;
        }

        Log.d(TAG, "queryProducts()");
        try
        {
            Client.queryProductDetailsAsync(getProductDetailList(), new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        if(callback != null)
                            callback.onResults(list);
                    }
                    else
                    {
                        if(callback != null)
                            callback.onResults(null);
                    }
                }
            });
        }
        catch (Exception er)
        {
            Log.e(TAG, "queryProducts()", er);
        }
    }

    // Builds the query for the four purchasable INAPP packs. It returns null when the client is
    // missing, not started, or the builder throws; queryProducts() has already checked the first
    // two before calling it.
    private static QueryProductDetailsParams getProductDetailList()
    {
        QueryProductDetailsParams result = null;

        if(Client == null)
        {
            Log.d(TAG, "getProductDetailList() failed, invalid Client");
            return result;
        }

        if(IsStarted == false)
        {
            Log.d(TAG, "getProductDetailList() startConnection() not complete");
            return result;
        }

        try
        {
            List<QueryProductDetailsParams.Product> products = new ArrayList<QueryProductDetailsParams.Product>();

            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(PRODUCT_ID_10000_CREDITS).setProductType(BillingClient.ProductType.INAPP).build());
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(PRODUCT_ID_50000_CREDITS).setProductType(BillingClient.ProductType.INAPP).build());
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(PRODUCT_ID_300000_CREDITS).setProductType(BillingClient.ProductType.INAPP).build());
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(PRODUCT_ID_1400000_CREDITS).setProductType(BillingClient.ProductType.INAPP).build());

            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
            result = queryProductDetailsParams;
        }
        catch(Exception er)
        {
            Log.e(TAG, "getProductDetailList()", er);
        }

        return result;
    }

    // Wraps a single product in a list so both overloads share one launch path.
    public static void purchaseProduct(Activity activity, ProductDetails product)
    {
        List<ProductDetails> products = new ArrayList<ProductDetails>();
        products.add(product);
        purchaseProduct(activity, products);
    }

    // Starts the Play purchase screen for the given products. The guards run in order: client,
    // product list, activity, connection, and each failure only logs. A launch result of OK means
    // only that the screen opened; the purchase itself arrives later in onPurchasesUpdated().
    public static void purchaseProduct(Activity activity, List<ProductDetails> products)
    {
        if(Client == null)
        {
            Log.d(TAG, "purchaseProduct() failed, invalid Client");
            return;
        }

        if(products == null || products.size() == 0)
        {
            Log.d(TAG, "purchaseProduct() failed, invalid Product");
            return;
        }

        if(activity == null)
        {
            Log.d(TAG, "purchaseProduct() failed, invalid Activity");
            return;
        }

        if(IsStarted == false)
        {
            Log.d(TAG, "purchaseProduct() startConnection() not complete");
            return;
        }

        Log.d(TAG, "purchaseProduct()");
        try
        {
            // One ProductDetailsParams per product, with no offer token set, in the same order as
            // the input list.
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
            for(ProductDetails p : products)
            {
                BillingFlowParams.ProductDetailsParams productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(p).build();
                productDetailsParamsList.add(productDetailsParams);
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

            BillingResult billingResult = Client.launchBillingFlow(activity, billingFlowParams);
            if (billingResult != null)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // Billing flow launched; the result arrives in onPurchasesUpdated().
                    Log.d(TAG, "purchaseProduct() launched");
                }
                else
                {
                    // Billing flow could not be launched.
                    Log.d(TAG, "purchaseProduct() failed: " + billingResult.getResponseCode() + " (" + billingResult.getDebugMessage()+")");
                }
            }
            else
            {
                // Billing flow could not be launched.
                Log.d(TAG, "purchaseProduct() failed");
            }
        }
        catch(Exception er)
        {
            Log.e(TAG, "purchaseProduct()", er);
        }
    }

    // Only purchases in the PURCHASED state go on to be consumed and credited; a pending purchase
    // is logged and left as it is, with nothing granted for it.
    private static void handlePurchase(Purchase purchase)
    {
        if(purchase == null)
        {
            Log.d(TAG, "handlePurchase() failed, invalid Purchase");
            return;
        }

        if(IsStarted == false)
        {
            Log.d(TAG, "handlePurchase() startConnection() not complete");
            return;
        }

        Log.d(TAG, "handlePurchase() " + purchase.toString());
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            consumePurchase(purchase);
    }

    // Consumes the purchase so the same pack can be bought again, and grants credits only in the
    // consume callback after Play answers OK. If the consume fails, nothing is credited and the
    // purchase stays unconsumed, so a later queryPurchases() delivers it again.
    private  static void consumePurchase(Purchase purchase)
    {
        if(Client == null)
        {
            Log.d(TAG, "consumePurchase() failed, invalid Client");
            return;
        }

        if(purchase == null)
        {
            Log.d(TAG, "consumePurchase() failed, invalid Purchase");
            return;
        }

        if(IsStarted == false)
        {
            Log.d(TAG, "consumePurchase() startConnection() not complete");
            return;
        }

        if(purchase.getProducts() == null || purchase.getProducts().size() == 0)
        {
            Log.d(TAG, "consumePurchase() getProducts() is empty");
            return;
        }

        Log.d(TAG, "consumePurchase() " + purchase.toString());
        try
        {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            // A quantity of 0 or less counts as one pack; for example, quantity 3 of afcr50000
            // gives onPurchase50000Credits(3), which adds 150000 credits.
            final int iQuantity = (purchase.getQuantity() > 0 ? purchase.getQuantity() : 1);
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        Log.d(TAG, "consumePurchase() Purchase consumed: " + purchase.toString());

                        // Product IDs are matched without regard to case; an unknown ID is logged
                        // and grants nothing, while the other products in the same purchase are
                        // still credited.
                        for(String p : purchase.getProducts())
                        {
                            Log.d(TAG, "consumePurchase() ProductID: " + p);
                            if(p.equalsIgnoreCase(PRODUCT_ID_10000_CREDITS))
                                onPurchase10000Credits(iQuantity);
                            else if(p.equalsIgnoreCase(PRODUCT_ID_50000_CREDITS))
                                onPurchase50000Credits(iQuantity);
                            else if(p.equalsIgnoreCase(PRODUCT_ID_300000_CREDITS))
                                onPurchase300000Credits(iQuantity);
                            else if(p.equalsIgnoreCase(PRODUCT_ID_1400000_CREDITS))
                                onPurchase1400000Credits(iQuantity);
                            else if(p.equalsIgnoreCase(PRODUCT_ID_TRIAL1000_CREDITS))
                                onPurchaseTrial1000Credits(iQuantity);
                            else
                                Log.e(TAG, "consumePurchase() Unknown ProductID: " + p);
                        }

                        // Records that the user has bought something, even when every product ID
                        // was unknown, and saves the prefs after the credit updates.
                        App.Prefs.General.setHasPurchases(true);
                        App.Prefs.save();

                        // Each listener call has its own try, so an exception for one product does
                        // not stop the others or undo the credits already saved.
                        for(String p : purchase.getProducts())
                        {
                            try
                            {
                                if(PurchaseListener != null)
                                    PurchaseListener.onPurchase(p);
                            }
                            catch(Exception er)
                            {
                                Log.e(TAG, "consumePurchase() Listener callback", er);
                            }
                        }
                    }
                }
            };
            Client.consumeAsync(consumeParams, listener);
        }
        catch(Exception er)
        {
            Log.e(TAG, "consumePurchase()", er);
        }
    }

    // Acknowledges a purchase without consuming it; nothing in this class calls it.
    @SuppressWarnings("unused")
    private  static void acknowledgePurchase(Purchase purchase)
    {
        if(Client == null)
        {
            Log.d(TAG, "acknowledgePurchase() failed, invalid Client");
            return;
        }

        if(purchase == null)
        {
            Log.d(TAG, "acknowledgePurchase() failed, invalid Purchase");
            return;
        }

        if(IsStarted == false)
        {
            Log.d(TAG, "acknowledgePurchase() startConnection() not complete");
            return;
        }

        if(purchase.getProducts() == null || purchase.getProducts().size() == 0)
        {
            Log.d(TAG, "consumePurchase() getProducts() is empty");
            return;
        }

        // An already acknowledged purchase is left alone, so acknowledging it is never repeated.
        if(purchase.isAcknowledged())
            return;

        Log.d(TAG, "acknowledgePurchase() " + purchase.toString());
        try
        {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        Log.d(TAG, "Purchase consumed: " + purchase.toString());

                        for(String p : purchase.getProducts())
                        {
                            Log.d(TAG, "acknowledgePurchase() ProductID: " + p);
                            Log.e(TAG, "acknowledgePurchase() Unknown ProductID: " + p);
                        }

                        App.Prefs.General.setHasPurchases(true);

                        for(String p : purchase.getProducts())
                        {
                            try
                            {
                                if(PurchaseListener != null)
                                    PurchaseListener.onPurchase(p);
                            }
                            catch(Exception er)
                            {
                                Log.e(TAG, "acknowledgePurchase() Listener callback", er);
                            }
                        }
                    }
                }
            };
            Client.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
        catch(Exception er)
        {
            Log.e(TAG, "acknowledgePurchase()", er);
        }
    }

    // Asks Play for purchases the user still owns, both INAPP and SUBS, and passes each answer
    // through onPurchasesUpdated(). Purchases that were paid for but never consumed are then
    // consumed and credited. Each of the two async answers is handled on its own.
    public static void queryPurchases()
    {
        if(Client == null)
        {
            Log.d(TAG, "queryPurchases() failed, invalid Client");
            return;
        }

        if(IsStarted == false)
        {
            Log.d(TAG, "queryPurchases() startConnection() not complete");
            return;
        }

        Log.d(TAG, "queryPurchases()");
        try
        {
            PurchasesResponseListener listener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    onPurchasesUpdated(billingResult, list);
                }
            };

            QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            Client.queryPurchasesAsync(queryPurchasesParams, listener);

            queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
            Client.queryPurchasesAsync(queryPurchasesParams, listener);
        }
        catch (Exception er)
        {
            Log.e(TAG, "queryPurchases()", er);
        }
    }

    // Credits 10000 per pack; a count of 0 or less is raised to 1, so a purchase always grants at
    // least one pack.
    private static void onPurchase10000Credits(int iCount)
    {
        if(iCount <= 0)
            iCount = 1;

        Log.d(TAG, "onPurchase10000Credits(" + iCount + ")");
        addCredits(iCount * 10000);
    }

    // Credits 50000 per pack, with the same clamp to at least one pack.
    private static void onPurchase50000Credits(int iCount)
    {
        if(iCount <= 0)
            iCount = 1;

        Log.d(TAG, "onPurchase50000Credits(" + iCount + ")");
        addCredits(iCount * 50000);
    }

    // Credits 300000 per pack, with the same clamp to at least one pack.
    private static void onPurchase300000Credits(int iCount)
    {
        if(iCount <= 0)
            iCount = 1;

        Log.d(TAG, "onPurchase300000Credits(" + iCount + ")");
        addCredits(iCount * 300000);
    }

    // Credits 1400000 per pack, with the same clamp to at least one pack.
    private static void onPurchase1400000Credits(int iCount)
    {
        if(iCount <= 0)
            iCount = 1;

        Log.d(TAG, "onPurchase1400000Credits(" + iCount + ")");
        addCredits(iCount * 1400000);
    }

    // Credits 1000 per pack for the trial product, with the same clamp to at least one pack.
    private static void onPurchaseTrial1000Credits(int iCount)
    {
        if(iCount <= 0)
            iCount = 1;

        Log.d(TAG, "onPurchaseTrial1000Credits(" + iCount + ")");
        addCredits(iCount * 1000);
    }

    // Adds to the stored balance, which is held as a double, then saves the prefs.
    private static void addCredits(int iCredits)
    {
        Log.d(TAG, "addCredits(" + iCredits + ")");

        double dCredits = App.Prefs.General.getCredits();
        // A negative stored balance is reset to zero before adding, so a stored -5 plus 10000
        // gives 10000, not 9995.
        if(dCredits < 0)
            dCredits = 0;
        dCredits = dCredits + iCredits;
        App.Prefs.General.setCredits(dCredits);
        App.Prefs.save();
        Log.d(TAG, "Credits: " + App.Prefs.General.getCredits());
    }

    // Reads the pack size from the trailing digits of a product ID. For "afcr10000" the scan goes
    // back from index 8 to the 'r' at index 3, then steps forward to 4, so the substring "10000"
    // parses to 10000. A null ID, an ID with no trailing digits, or a number too big for an int
    // throws inside the try and returns 0.
    public static int getCreditsPerProduct(String sProductID)
    {
        try
        {
            int i = sProductID.length()-1;
            while(i >= 0 && Character.isDigit(sProductID.charAt(i)) == true)
                i--;
            i++;
            return Integer.parseInt(sProductID.substring(i));
        }
        catch(Exception er)
        {
            Log.e(TAG, "getCreditsPerProduct()", er);
        }

        return 0;
    }

    // Reports whether the last connection attempt finished with OK and has not been dropped or
    // ended since.
    public static boolean isStarted()
    {
        return IsStarted;
    }

    // Called once for each product ID in a purchase, after that purchase has been credited or
    // acknowledged.
    public interface PurchaseListener
    {
        void onPurchase(String sProductID);
    }

    // Replaces any earlier listener, since only one is kept; passing null stops the notifications.
    public static void setPurchaseListener(PurchaseListener listener)
    {
        PurchaseListener = listener;
    }
}

/*
 * Drives Google Play Billing for one in-app product whose id is held in the static sku.
 * connectAndHandle is the entry point: it makes sure MainActivity's shared billingClient is
 * connected and then hands off to handlePurchaseAction. purchase_new looks up the product and
 * launches the purchase flow. purchase_check scans owned purchases, acknowledging the product if
 * needed. purchase_ack acknowledges one given purchase. Purchase outcomes go to MainActivity,
 * which is registered as the client's listener.
 */
package app.ads;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PurchaseHelper {

    /**
     * Every action uses this product id, and connectAndHandle does nothing while it is null, so it
     * must be set before the first call.
     */
    public static String sku;

    /**
     * Expects a connected client in mainActivity.billingClient, and an action string that matches
     * no branch is ignored. Only purchase_check reads query, and only purchase_ack reads purchase.
     */
    public static void handlePurchaseAction (final MainActivity mainActivity, String purchaseAction, final JSONObject query, Purchase purchase) {
        if (purchaseAction.equals("purchase_new")) {
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(sku);
            final ArrayList<String> skuList = new ArrayList<String>(arrayList);
            final BillingClient billingClient = mainActivity.billingClient;
            final SkuDetailsResponseListener skuDetailsListener = new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // Response code 0 is BillingResponseCode.OK; any other code or an empty list
                    // launches no flow, and only the first details entry is used.
                    if (billingResult.getResponseCode() == 0) {
                        if (list != null && list.size() > 0) {
                            SkuDetails skuDetails = list.get(0);
                            ArrayList<SkuDetails> skuDetailsArrayList = new ArrayList<SkuDetails>();
                            skuDetailsArrayList.add(skuDetails);
                            BillingFlowParams billingCallback = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsArrayList.get(0)).build();
                            // The client reports a failed launch to MainActivity.onPurchasesUpdated itself.
                            billingClient.launchBillingFlow(mainActivity, billingCallback);
                        }
                    }
                }
            };
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build(), skuDetailsListener);
        } else if (purchaseAction.equals("purchase_check")) {
            mainActivity.billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
            // ads turns true at the first owned purchase that contains sku. If that purchase is
            // unacknowledged, it is first sent back through connectAndHandle, which finds the
            // client ready and goes straight to the purchase_ack branch.
            boolean ads = false;
            for (Purchase purchaseModule : list) {
                if (purchaseModule.getSkus().contains(sku)) {
                    boolean ackcnowledge = purchaseModule.isAcknowledged();
                    if (!ackcnowledge) {
                        connectAndHandle(mainActivity, "purchase_ack", null, purchaseModule);
                    }
                    ads = true;
                    break;
                }
            }

            // The preference is written only when the product is not owned, and AdManager is then
            // started only if a query was given and the activity is alive; owning the product
            // skips both.
            if (!ads) {
                DialogHelper.stringPreference(mainActivity, "sp_ads_remove", "_remove");
                if (query != null) {
                    if (mainActivity.isAlive) {
                        AdManager.init(mainActivity, query);
                    }
                }
            }
                }
            });
        } else if (purchaseAction.equals("purchase_ack")) {
            // Requires a non-null purchase; a missing token throws before any billing call is
            // made.
            String string = purchase.getPurchaseToken();
            if (string == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }

            AcknowledgePurchaseParams consumeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(string).build();
            final BillingClient billingClient = mainActivity.billingClient;
            // The acknowledge result is ignored, so a failed acknowledge is only retried when a
            // later purchase_check finds the purchase still unacknowledged.
            final AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                }
            };
            billingClient.acknowledgePurchase(consumeParams, acknowledgeListener);
        }
    }

    public static void connectAndHandle (final MainActivity mainActivity, final String action, final JSONObject json, final Purchase purchase) {
        if (sku == null) {
            return;
        }

        // Only purchase_new shows a loader, and it is kept in mainActivity.purchaseDialog so code
        // outside this method can close it.
        if (action.equals("purchase_new")) {
            mainActivity.purchaseDialog = DialogHelper.createLoaderDialog(mainActivity);
            mainActivity.purchaseDialog.show();
        }

        if (mainActivity.billingClient == null || !mainActivity.billingClient.isReady()) {
            // A client that is not ready is replaced rather than reconnected, with mainActivity
            // registered to receive purchase updates.
            mainActivity.billingClient = BillingClient.newBuilder(mainActivity).setListener(mainActivity).enablePendingPurchases().build();
        } else {
            handlePurchaseAction(mainActivity, action, json, purchase);
            return;
        }

        final BillingClientStateListener startConnectionListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The action runs only after a successful setup; on failure or disconnect it is
                // dropped and not retried here.
                if (billingResult.getResponseCode() == 0) {
                    handlePurchaseAction(mainActivity, action, json, purchase);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        };

        mainActivity.billingClient.startConnection(startConnectionListener);
    }

}

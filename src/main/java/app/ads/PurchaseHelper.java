package app.ads;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import billing.client.AcknowledgeListener;
import billing.client.BillingCallback;
import billing.client.BillingClientHolder;
import billing.client.BillingConstants;
import billing.client.BillingReceiver;
import billing.client.BillingResult;
import billing.client.BillingServiceCallable;
import billing.client.BillingServiceConnection;
import billing.client.ConsumeParams;
import billing.client.MultiModeTask;
import billing.client.SkuDetailsListener;
import billing.client.SkuItem;
import billing.client.SkuQueryCallable;
import billing.client.StartConnectionListener;
import billing.client.TimeoutHandler;
import billing.util.BillingHelper;

import brivelin.app.lee.DialogHelper;
import brivelin.app.lee.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHelper {

    public static String sku;

    public static void handlePurchaseAction (MainActivity mainActivity, String purchaseAction, JSONObject query, Purchase purchase) {
        if (purchaseAction.equals("purchase_new")) {
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(sku);
            final ArrayList<String> skuList = new ArrayList<String>(arrayList);
            final com.android.billingclient.api.a_2 billingClient = mainActivity.billingClient;
            final SkuDetailsListener skuDetailsListener = new SkuDetailsListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    if (billingResult.responseCode == 0) {
                        if (list != null && list.size() > 0) {
                            SkuDetails skuDetails = list.get(0);
                            ArrayList<SkuDetails> skuDetailsArrayList = new ArrayList<SkuDetails>();
                            skuDetailsArrayList.add(skuDetails);
                            BillingCallback  billingCallback = new BillingCallback();
                            if (skuDetailsArrayList.isEmpty()) {
                                throw new IllegalArgumentException("SkuDetails must be provided.");
                            } else {
                                int sz = skuDetailsArrayList.size();
                                for (int i = 0; i < sz; ++i) {
                                    SkuDetails sDetail = skuDetailsArrayList.get(i);
                                    if (sDetail == null) {
                                        throw new IllegalArgumentException("SKU cannot be null.");
                                    }
                                }
                                if (skuDetailsArrayList.size() > 1) {
                                    SkuDetails fDetail = skuDetailsArrayList.get(0);
                                    String s2 = fDetail.b();
                                    int sz2 = skuDetailsArrayList.size();
                                    for (int i = 0; i < sz2; ++i) {
                                        SkuDetails sDetail = skuDetailsArrayList.get(i);
                                        if (!s2.equals("play_pass_subs") && !sDetail.b().equals("play_pass_subs") && !s2.equals(sDetail.b())) {
                                            throw new IllegalArgumentException("SKUs should have the same type.");
                                        }
                                    }

                                    String s3 = fDetail.c();
                                    sz2 = skuDetailsArrayList.size();
                                    for (int i = 0; i < sz2; ++i) {
                                        SkuDetails sDetail = skuDetailsArrayList.get(i);
                                        if (!s2.equals("play_pass_subs") && !sDetail.b().equals("play_pass_subs") && !s3.equals(sDetail.c())) {
                                            throw new IllegalArgumentException("All SKUs must have the same package name.");
                                        }
                                    }
                                }

                                billingCallback.hasPackageName = !skuDetailsArrayList.get(0).c().isEmpty();
                                billingCallback.accountId = null;
                                billingCallback.obfuscatedProfileId = null;
                                billingCallback.oldSku = null;
                                billingCallback.oldPurchaseToken = null;
                                billingCallback.prorationMode = 0;
                                billingCallback.skus = skuDetailsArrayList;
                                billingCallback.vr = false;

                                com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2) mainActivity.billingClient;
                                BillingResult billingResult1;
                                if (!client.a()) {
                                    billingResult1 = BillingConstants.SERVICE_DISCONNECTED;
                                    client.d(billingResult1);
                                } else {
                                    ArrayList<SkuDetails> arrayList1 = new ArrayList<>();
                                    arrayList1.addAll(billingCallback.skus);
                                    SkuDetails skuDetail = arrayList1.get(0);
                                    String s2 = skuDetail.b();
                                    if (s2.equals("subs") && !client.h) {
                                        BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.");
                                        billingResult1 = BillingConstants.SUBSCRIPTIONS_NOT_SUPPORTED;
                                        client.d(billingResult1);
                                    } else {
                                        String oldSku = billingCallback.oldSku;
                                        if (oldSku != null && !client.i) {
                                            BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions update.");
                                            billingResult1 = BillingConstants.SUBSCRIPTIONS_UPDATE_NOT_SUPPORTED;
                                            client.d(billingResult1);
                                        } else {
                                            boolean bl = billingCallback.vr || billingCallback.accountId != null ||
                                                    billingCallback.obfuscatedProfileId != null ||
                                                    billingCallback.prorationMode != 0 || billingCallback.hasPackageName;
                                            if (bl && !client.k) {
                                                BillingHelper.logWarn("BillingClient", "Current client doesn't support extra params for buy intent.");
                                                billingResult1 = BillingConstants.EXTRA_PARAMS_NOT_SUPPORTED;
                                                client.d(billingResult1);
                                            } else if (arrayList1.size() > 1 && !client.p) {
                                                BillingHelper.logWarn("BillingClient", "Current client doesn't support multi-item purchases.");
                                                billingResult1 = BillingConstants.MULTI_ITEM_NOT_SUPPORTED;
                                                client.d(billingResult1);
                                            } else {
                                                String s3 = "";
                                                for (int i = 0; i < arrayList1.size(); ++i) {
                                                    String s4 = String.valueOf(s3);
                                                    String s5 = String.valueOf(arrayList1.get(i));
                                                    StringBuilder stringBuilder = new StringBuilder(s4.length() + s5.length());
                                                    stringBuilder.append(s4);
                                                    stringBuilder.append(s5);
                                                    s3 = stringBuilder.toString();
                                                    if (i < arrayList1.size() - 1) {
                                                        String s6 = String.valueOf(s3);
                                                        s3 = s6.concat(", ");
                                                    }
                                                }

                                                int itemsLength = String.valueOf(s3).length();
                                                int typeLength = s2.length();
                                                StringBuilder stringBuilder = new StringBuilder(41 + itemsLength + typeLength);
                                                stringBuilder.append("Constructing buy intent for ");
                                                stringBuilder.append(s3);
                                                stringBuilder.append(", item type: ");
                                                stringBuilder.append(s2);
                                                BillingHelper.logVerbose("BillingClient", stringBuilder.toString());
                                                Future future;
                                                if (client.k) {
                                                    int apiVersion;
                                                    boolean bl1 = client.l;
                                                    boolean bl2 = client.q;
                                                    String sss = client.b;
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("playBillingLibraryVersion", sss);
                                                    int prorationMode = billingCallback.prorationMode;
                                                    if (prorationMode != 0) {
                                                        bundle.putInt("prorationMode", prorationMode);
                                                    }

                                                    if (!TextUtils.isEmpty(billingCallback.accountId)) {
                                                        bundle.putString("accountId", billingCallback.accountId);
                                                    }

                                                    if (!TextUtils.isEmpty(billingCallback.obfuscatedProfileId)) {
                                                        bundle.putString("obfuscatedProfileId", billingCallback.obfuscatedProfileId);
                                                    }

                                                    if (billingCallback.vr) {
                                                        bundle.putBoolean("vr", true);
                                                    }

                                                    if (!TextUtils.isEmpty(billingCallback.oldSku)) {
                                                        bundle.putStringArrayList("skusToReplace", new ArrayList<String>(Arrays.asList(new String[]{billingCallback.oldSku})));
                                                    }

                                                    if (!TextUtils.isEmpty(billingCallback.oldPurchaseToken)) {
                                                        bundle.putString("oldSkuPurchaseToken", billingCallback.oldPurchaseToken);
                                                    }

                                                    if (!TextUtils.isEmpty((CharSequence)null)) {
                                                        bundle.putString("oldSkuPurchaseId", null);
                                                    }

                                                    if (!TextUtils.isEmpty((CharSequence)null)) {
                                                        bundle.putString("paymentsPurchaseParams", null);
                                                    }

                                                    if (bl1 && bl2) {
                                                        bundle.putBoolean("enablePendingPurchases", true);
                                                    }

                                                    ArrayList<String> arrayList2 = new ArrayList<String>();
                                                    ArrayList<String> arrayList3 = new ArrayList<String>();
                                                    ArrayList<String> arrayList4 = new ArrayList<String>();
                                                    ArrayList<Integer> arrayList5 = new ArrayList<Integer>();
                                                    int skuCount = arrayList1.size();
                                                    boolean bl3 = false;
                                                    boolean bl4 = false;
                                                    boolean bl5 = false;

                                                    for(int i = 0; i < skuCount; ++i) {
                                                        SkuDetails sDetail = arrayList1.get(i);
                                                        if (!sDetail.b.optString("skuDetailsToken").isEmpty()) {
                                                            arrayList2.add(sDetail.b.optString("skuDetailsToken"));
                                                        }

                                                        String orgJSON = sDetail.a;

                                                        String s8;
                                                        try {
                                                            JSONObject jSONObject = new JSONObject(orgJSON);
                                                            s8 = jSONObject.optString("offer_id_token");
                                                        } catch (JSONException jSONException) {
                                                            s8 = "";
                                                        }

                                                        String s9 = sDetail.b.optString("offer_id");
                                                        int i2 = sDetail.b.optInt("offer_type");
                                                        arrayList3.add(s8);
                                                        bl3 |= TextUtils.isEmpty(s8) ^ true;
                                                        arrayList4.add(s9);
                                                        bl4 |= TextUtils.isEmpty(s9) ^ true;
                                                        arrayList5.add(i2);
                                                        bl5 |= (i2 != 0);
                                                    }

                                                    if (!arrayList2.isEmpty()) {
                                                        bundle.putStringArrayList("skuDetailsTokens", arrayList2);
                                                    }

                                                    if (bl3) {
                                                        if (!client.n) {
                                                            billingResult1 = BillingConstants.OFFER_ID_TOKEN_NOT_SUPPORTED;
                                                            client.d(billingResult1);
                                                            return;
                                                        }

                                                        bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", arrayList3);
                                                    }

                                                    if (bl4) {
                                                        bundle.putStringArrayList("SKU_OFFER_ID_LIST", arrayList4);
                                                    }

                                                    if (bl5) {
                                                        bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", arrayList5);
                                                    }

                                                    if (!TextUtils.isEmpty(skuDetail.c())) {
                                                        bundle.putString("skuPackageName", skuDetail.c());
                                                        bl4 = true;
                                                    } else {
                                                        bl4 = false;
                                                    }

                                                    if (!TextUtils.isEmpty((CharSequence)null)) {
                                                        bundle.putString("accountName", null);
                                                    }

                                                    if (arrayList1.size() > 1) {
                                                        ArrayList<String> arrayList6 = new ArrayList<String>(arrayList1.size() - 1);
                                                        ArrayList<String> arrayList7 = new ArrayList<String>(arrayList1.size() - 1);

                                                        for(int k = 1; k < arrayList1.size(); ++k) {
                                                            SkuDetails sDetail = arrayList1.get(k);
                                                            arrayList6.add(sDetail.a());
                                                            arrayList7.add(sDetail.b());
                                                        }

                                                        bundle.putStringArrayList("additionalSkus", arrayList6);
                                                        bundle.putStringArrayList("additionalSkuTypes", arrayList7);
                                                    }

                                                    if (!TextUtils.isEmpty(mainActivity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
                                                        String proxy = mainActivity.getIntent().getStringExtra("PROXY_PACKAGE");
                                                        bundle.putString("proxyPackage", proxy);

                                                        try {
                                                            bundle.putString("proxyPackageVersion", client.e.getPackageManager().getPackageInfo(proxy, 0).versionName);
                                                        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                                                            bundle.putString("proxyPackageVersion", "package not found");
                                                        }
                                                    }

                                                    if (client.o && bl4) {
                                                        apiVersion = 15;
                                                    } else if (bl1) {
                                                        apiVersion = 9;
                                                    } else if (!billingCallback.vr) {
                                                        apiVersion = 6;
                                                    } else {
                                                        apiVersion = 7;
                                                    }

                                                    future = client.e(new BillingServiceCallable(client, apiVersion, skuDetail, s2, billingCallback, bundle), 5000L, null);
                                                } else if (oldSku != null) {
                                                    future = client.e(new BillingClientHolder(client, billingCallback, skuDetail), 5000L, null);
                                                } else {
                                                    future = client.e(new BillingClientHolder(client, skuDetail, s2), 5000L, null);
                                                }

                                                try {
                                                    Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                                    int responseCode = BillingHelper.getResponseCode(bundle, "BillingClient");
                                                    BillingHelper.getDebugMessage(bundle, "BillingClient");
                                                    if (responseCode == 0) {
                                                        Intent intent = new Intent(mainActivity, ProxyBillingActivity.class);
                                                        intent.putExtra("BUY_INTENT", (PendingIntent) bundle.getParcelable("BUY_INTENT"));
                                                        mainActivity.startActivity(intent);
                                                    } else {
                                                        StringBuilder stringBuilder2 = new StringBuilder(52);
                                                        stringBuilder2.append("Unable to buy item, Error response code: ");
                                                        stringBuilder2.append(responseCode);
                                                        BillingHelper.logWarn("BillingClient", stringBuilder2.toString());
                                                        billingResult1 = new BillingResult();
                                                        billingResult1.responseCode = responseCode;
                                                        client.d(billingResult1);
                                                    }
                                                } catch (TimeoutException exception) {
                                                    String oo = String.valueOf(s3);
                                                    StringBuilder stringBuilder3 = new StringBuilder(68 + oo.length());
                                                    stringBuilder3.append("Time out while launching billing flow: ; for sku: ");
                                                    stringBuilder3.append(s3);
                                                    stringBuilder3.append("; try to reconnect");
                                                    BillingHelper.logWarn("BillingClient", stringBuilder3.toString());
                                                    billingResult1 = BillingConstants.SERVICE_TIMEOUT;
                                                    client.d(billingResult1);
                                                } catch (CancellationException exception) {
                                                    String oo = String.valueOf(s3);
                                                    StringBuilder stringBuilder3 = new StringBuilder(68 + oo.length());
                                                    stringBuilder3.append("Time out while launching billing flow: ; for sku: ");
                                                    stringBuilder3.append(s3);
                                                    stringBuilder3.append("; try to reconnect");
                                                    BillingHelper.logWarn("BillingClient", stringBuilder3.toString());
                                                    billingResult1 = BillingConstants.SERVICE_TIMEOUT;
                                                    client.d(billingResult1);
                                                } catch (Exception exception) {
                                                    String oo = String.valueOf(s3);
                                                    StringBuilder stringBuilder3 = new StringBuilder(69 + oo.length());
                                                    stringBuilder3.append("Exception while launching billing flow: ; for sku: ");
                                                    stringBuilder3.append(s3);
                                                    stringBuilder3.append("; try to reconnect");
                                                    BillingHelper.logWarn("BillingClient", stringBuilder3.toString());
                                                    billingResult1 = BillingConstants.SERVICE_DISCONNECTED;
                                                    client.d(billingResult1);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            };
            BillingResult result;
            com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2) billingClient;
            if (!client.a()) {
                result = BillingConstants.SERVICE_DISCONNECTED;
            } else {
                if (TextUtils.isEmpty("inapp")) {
                    BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU type can't be empty.");
                    result = BillingConstants.INVALID_SKU_TYPE;
                } else {
                    ArrayList<SkuItem> skus = new ArrayList<SkuItem>();

                    for (String sku0 : skuList) {
                        if (TextUtils.isEmpty(sku0)) {
                            throw new IllegalArgumentException("SKU must be set.");
                        }

                        skus.add(new SkuItem(sku0));
                    }

                    Callable callable = new SkuQueryCallable(client, "inapp", skus, skuDetailsListener);
                    Future future = client.e(callable, 30000L, new TimeoutHandler(skuDetailsListener));
                    if (future != null) {
                        return;
                    }

                    result = client.b();
                }
            }

            skuDetailsListener.onSkuDetailsResponse(result, null);
        } else if (purchaseAction.equals("purchase_check")) {
            com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2) mainActivity.billingClient;
            Purchase.a_2 result;
            if (!client.a()) {
                result = new Purchase.a_2(BillingConstants.SERVICE_DISCONNECTED, null);
            } else {
                if (TextUtils.isEmpty("inapp")) {
                    BillingHelper.logWarn("BillingClient", "Please provide a valid SKU type.");
                    result = new Purchase.a_2(BillingConstants.INVALID_SKU_TYPE, null);
                } else {
                    Callable callable = new com.android.billingclient.api.c_2(client, "inapp");
                    Future future = client.e(callable, 5000L, null);

                    try {
                        result = (Purchase.a_2) future.get(5000L, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException e) {
                        result = new Purchase.a_2(BillingConstants.SERVICE_TIMEOUT, null);
                    } catch (CancellationException e) {
                        result = new Purchase.a_2(BillingConstants.SERVICE_TIMEOUT, null);
                    } catch (Exception e) {
                        result = new Purchase.a_2(BillingConstants.INTERNAL_ERROR, null);
                    }
                }
            }

            boolean ads = false;
            for (Purchase purchaseModule : result.a) {
                if (purchaseModule.c.optString("productId").equals(sku)) {
                    boolean ackcnowledge = purchaseModule.c.optBoolean("acknowledged", true);
                    if (!ackcnowledge) {
                        connectAndHandle(mainActivity, "purchase_ack", null, purchaseModule);
                    }
                    ads = true;
                    break;
                }
            }

            if (!ads) {
                DialogHelper.stringPreference(mainActivity, "sp_ads_remove", "_remove");
                if (query != null) {
                    if (mainActivity.isAlive) {
                        AdManager.init(mainActivity, query);
                    }
                }
            }
        } else if (purchaseAction.equals("purchase_ack")) {
            JSONObject jSONObject = purchase.c;
            String string = jSONObject.optString("token", jSONObject.optString("purchaseToken"));
            if (string == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }

            ConsumeParams consumeParams = new ConsumeParams();
            consumeParams.purchaseToken = string;
            final com.android.billingclient.api.a_2 billingClient = mainActivity.billingClient;
            final AcknowledgeListener acknowledgeListener = new AcknowledgeListener() {
            };
            BillingResult billingResult;
            com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2) billingClient;
            Future future;
            if (!client.a()) {
                billingResult = BillingConstants.SERVICE_DISCONNECTED;
            } else {
                if (TextUtils.isEmpty(consumeParams.purchaseToken)) {
                    BillingHelper.logWarn("BillingClient", "Please provide a valid purchase token.");
                    billingResult = BillingConstants.INVALID_PURCHASE_TOKEN;
                } else if (!client.l) {
                    billingResult = BillingConstants.ACKNOWLEDGE_NOT_SUPPORTED;
                } else {
                    Callable callable = new BillingClientHolder(client, consumeParams, acknowledgeListener);
                    future = client.e(callable, 30000L, new TimeoutHandler(acknowledgeListener));
                    if (future != null) {
                        return;
                    }

                    billingResult = client.b();
                }
            }
        }
    }

    public static void connectAndHandle (final MainActivity mainActivity, final String action, final JSONObject json, final Purchase purchase) {
        if (sku == null) {
            return;
        }

        if (action.equals("purchase_new")) {
            mainActivity.purchaseDialog = DialogHelper.createLoaderDialog(mainActivity);
            mainActivity.purchaseDialog.show();
        }

        if (mainActivity.billingClient == null || !mainActivity.billingClient.a()) {
            mainActivity.billingClient = new com.android.billingclient.api.b_2(null, mainActivity, mainActivity);
        } else {
            handlePurchaseAction(mainActivity, action, json, purchase);
            return;
        }

        final StartConnectionListener startConnectionListener = new StartConnectionListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (billingResult.responseCode == 0) {
                    handlePurchaseAction(mainActivity, action, json, purchase);
                }
            }
        };

        com.android.billingclient.api.b_2 client = (com.android.billingclient.api.b_2) mainActivity.billingClient;
        if (client.a()) {
            BillingHelper.logVerbose("BillingClient", "Service connection is valid. No need to re-initialize.");
            startConnectionListener.onSetupFinished(BillingConstants.OK);
        } else {
            int connectionState = client.a;
            BillingResult billingResult;
            if (connectionState == 1) {
                BillingHelper.logWarn("BillingClient", "Client is already in the process of connecting to billing service.");
                billingResult = BillingConstants.CLIENT_CONNECTING;
                startConnectionListener.onSetupFinished(billingResult);
            } else if (connectionState == 3) {
                BillingHelper.logWarn("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
                billingResult = BillingConstants.SERVICE_DISCONNECTED;
                startConnectionListener.onSetupFinished(billingResult);
            } else {
                client.a = 1;
                MultiModeTask multiModeTask = client.d;
                BillingReceiver billingReceiver = (BillingReceiver) multiModeTask.secondary;
                Context context = (Context) multiModeTask.primary;
                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                if (!billingReceiver.registered) {
                    context.registerReceiver(((BillingReceiver) billingReceiver.task.secondary), intentFilter);
                    billingReceiver.registered = true;
                }

                BillingHelper.logVerbose("BillingClient", "Starting in-app billing setup.");
                client.g = new BillingServiceConnection(client, startConnectionListener);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> list = client.e.getPackageManager().queryIntentServices(intent, 0);
                if (list != null && !list.isEmpty()) {
                    ServiceInfo serviceInfo = ((ResolveInfo) list.get(0)).serviceInfo;
                    if (serviceInfo != null) {
                        String string = serviceInfo.packageName;
                        String string2 = serviceInfo.name;
                        ComponentName componentName;
                        if (!"com.android.vending".equals(string) || string2 == null) {
                            BillingHelper.logWarn("BillingClient", "The device doesn't have valid Play Store.");
                            client.a = 0;
                            BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                            billingResult = BillingConstants.BILLING_UNAVAILABLE;
                            startConnectionListener.onSetupFinished(billingResult);
                            return;
                        }

                        componentName = new ComponentName(string, string2);
                        Intent serviceIntent = new Intent(intent);
                        serviceIntent.setComponent(componentName);
                        serviceIntent.putExtra("playBillingLibraryVersion", client.b);
                        if (client.e.bindService(serviceIntent, client.g, Context.BIND_AUTO_CREATE)) {
                            BillingHelper.logVerbose("BillingClient", "Service was bonded successfully.");
                            return;
                        }

                        BillingHelper.logWarn("BillingClient", "Connection to Billing service is blocked.");
                    }
                }

                client.a = 0;
                BillingHelper.logVerbose("BillingClient", "Billing service unavailable on device.");
                billingResult = BillingConstants.BILLING_UNAVAILABLE;
                startConnectionListener.onSetupFinished(billingResult);
            }
        }
    }

}

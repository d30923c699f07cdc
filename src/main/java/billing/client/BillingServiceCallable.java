/*
 * Callable that sends one request to the billing service through the client. call() passes five
 * things to M0 on client.f: the stored API version, the package name read from client.e,
 * skuDetails.a(), the type, a null argument and the extra bundle. It returns M0's result and lets
 * a RemoteException propagate to whoever runs the callable.
 */
package billing.client;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b_2;

import java.util.concurrent.Callable;

public final class BillingServiceCallable
implements Callable {

    public final b_2 client;
    public final int apiVersion;
    public final SkuDetails skuDetails;
    public final String type;
    public final Bundle extraParams;

    public BillingServiceCallable(b_2 client, int apiVersion, SkuDetails skuDetails, String type, BillingCallback callback, Bundle extraParams) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.skuDetails = skuDetails;
        this.type = type;
        this.extraParams = extraParams;
    }

    @Override
    public final Object call() throws RemoteException {
        b_2 client = this.client;
        return client.f.M0(this.apiVersion, client.e.getPackageName(), this.skuDetails.a(), this.type, null, this.extraParams);
    }
}
